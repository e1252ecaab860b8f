package edu.belsavel.jwst.apt.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the edu.belsavel.jwst.apt.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: edu.belsavel.jwst.apt.jaxb
   *
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link JaxbSpecialRequirementsType }
   *
   */
  public JaxbSpecialRequirementsType createJaxbSpecialRequirementsType() {
    // JAXB reads the return types of the create methods in this @XmlRegistry class when a context
    // is built from this package. Removing a method can leave that type out of such a context
    // unless another bound class refers to it. Each call runs the no-argument constructor and
    // returns a new object, and nothing is cached, so callers may change the result freely.
    return new JaxbSpecialRequirementsType();
  }

  /**
   * Create an instance of {@link JaxbJwstProposal }
   *
   */
  public JaxbJwstProposal createJaxbJwstProposal() {
    // The factory holds no fields and its constructor does nothing, so a single ObjectFactory can
    // serve any number of callers. No properties are set here, so the caller gets whatever
    // defaults the constructor leaves and must fill in the content before marshalling.
    return new JaxbJwstProposal();
  }

  /**
   * Create an instance of {@link JaxbProposalInformation }
   *
   */
  public JaxbProposalInformation createJaxbProposalInformation() {
    return new JaxbProposalInformation();
  }

  /**
   * Create an instance of {@link JaxbVisitStatusMap }
   *
   */
  public JaxbVisitStatusMap createJaxbVisitStatusMap() {
    return new JaxbVisitStatusMap();
  }

  /**
   * Create an instance of {@link JaxbVisitExecutionMap }
   *
   */
  public JaxbVisitExecutionMap createJaxbVisitExecutionMap() {
    return new JaxbVisitExecutionMap();
  }

  /**
   * Create an instance of {@link JaxbTargets }
   *
   */
  public JaxbTargets createJaxbTargets() {
    return new JaxbTargets();
  }

  /**
   * Create an instance of {@link JaxbPureParallelSlots }
   *
   */
  public JaxbPureParallelSlots createJaxbPureParallelSlots() {
    return new JaxbPureParallelSlots();
  }

  /**
   * Create an instance of {@link JaxbDataRequestsType }
   *
   */
  public JaxbDataRequestsType createJaxbDataRequestsType() {
    return new JaxbDataRequestsType();
  }

  /**
   * Create an instance of {@link JaxbLinkingRequirementsType }
   *
   */
  public JaxbLinkingRequirementsType createJaxbLinkingRequirementsType() {
    return new JaxbLinkingRequirementsType();
  }

  /**
   * Create an instance of {@link JaxbAssociationCandidateData }
   *
   */
  public JaxbAssociationCandidateData createJaxbAssociationCandidateData() {
    return new JaxbAssociationCandidateData();
  }

  /**
   * Create an instance of {@link JaxbCycleMap }
   *
   */
  public JaxbCycleMap createJaxbCycleMap() {
    return new JaxbCycleMap();
  }

  /**
   * Create an instance of {@link JaxbProposalHistoryType }
   *
   */
  public JaxbProposalHistoryType createJaxbProposalHistoryType() {
    return new JaxbProposalHistoryType();
  }

  /**
   * Create an instance of {@link JaxbToolDataType }
   *
   */
  public JaxbToolDataType createJaxbToolDataType() {
    return new JaxbToolDataType();
  }

  /**
   * Create an instance of {@link JaxbLimitedAccessParametersType }
   *
   */
  public JaxbLimitedAccessParametersType createJaxbLimitedAccessParametersType() {
    return new JaxbLimitedAccessParametersType();
  }

  /**
   * Create an instance of {@link JaxbPropertiesType }
   *
   */
  public JaxbPropertiesType createJaxbPropertiesType() {
    return new JaxbPropertiesType();
  }

  /**
   * Create an instance of {@link JaxbHistoryEntryType }
   *
   */
  public JaxbHistoryEntryType createJaxbHistoryEntryType() {
    return new JaxbHistoryEntryType();
  }

  /**
   * Create an instance of {@link JaxbPrimeVisit }
   *
   */
  public JaxbPrimeVisit createJaxbPrimeVisit() {
    return new JaxbPrimeVisit();
  }

  /**
   * Create an instance of {@link JaxbSameOrientVisitSet }
   *
   */
  public JaxbSameOrientVisitSet createJaxbSameOrientVisitSet() {
    return new JaxbSameOrientVisitSet();
  }

  /**
   * Create an instance of {@link JaxbPureParallelSlotGroup }
   *
   */
  public JaxbPureParallelSlotGroup createJaxbPureParallelSlotGroup() {
    return new JaxbPureParallelSlotGroup();
  }

  /**
   * Create an instance of {@link JaxbPureParallelSlot }
   *
   */
  public JaxbPureParallelSlot createJaxbPureParallelSlot() {
    return new JaxbPureParallelSlot();
  }

  /**
   * Create an instance of {@link JaxbVisitStatusType }
   *
   */
  public JaxbVisitStatusType createJaxbVisitStatusType() {
    return new JaxbVisitStatusType();
  }

  /**
   * Create an instance of {@link JaxbVisitExecutionType }
   *
   */
  public JaxbVisitExecutionType createJaxbVisitExecutionType() {
    return new JaxbVisitExecutionType();
  }

  /**
   * Create an instance of {@link JaxbTargetOfOpportunityActivations }
   *
   */
  public JaxbTargetOfOpportunityActivations createJaxbTargetOfOpportunityActivations() {
    return new JaxbTargetOfOpportunityActivations();
  }

  /**
   * Create an instance of {@link JaxbPrincipalInvestigator }
   *
   */
  public JaxbPrincipalInvestigator createJaxbPrincipalInvestigator() {
    return new JaxbPrincipalInvestigator();
  }

  /**
   * Create an instance of {@link JaxbCoInvestigator }
   *
   */
  public JaxbCoInvestigator createJaxbCoInvestigator() {
    return new JaxbCoInvestigator();
  }

  /**
   * Create an instance of {@link JaxbInvestigatorAddressType }
   *
   */
  public JaxbInvestigatorAddressType createJaxbInvestigatorAddressType() {
    return new JaxbInvestigatorAddressType();
  }

  /**
   * Create an instance of {@link JaxbRequestedTimeType }
   *
   */
  public JaxbRequestedTimeType createJaxbRequestedTimeType() {
    return new JaxbRequestedTimeType();
  }

  /**
   * Create an instance of {@link JaxbCoordinatedObservationType }
   *
   */
  public JaxbCoordinatedObservationType createJaxbCoordinatedObservationType() {
    return new JaxbCoordinatedObservationType();
  }

  /**
   * Create an instance of {@link JaxbFluxesType }
   *
   */
  public JaxbFluxesType createJaxbFluxesType() {
    return new JaxbFluxesType();
  }

  /**
   * Create an instance of {@link JaxbFluxType }
   *
   */
  public JaxbFluxType createJaxbFluxType() {
    return new JaxbFluxType();
  }

  /**
   * Create an instance of {@link JaxbMsaCatalogTargetType }
   *
   */
  public JaxbMsaCatalogTargetType createJaxbMsaCatalogTargetType() {
    return new JaxbMsaCatalogTargetType();
  }

  /**
   * Create an instance of {@link JaxbFixedTargetType }
   *
   */
  public JaxbFixedTargetType createJaxbFixedTargetType() {
    return new JaxbFixedTargetType();
  }

  /**
   * Create an instance of {@link JaxbTargetGroupType }
   *
   */
  public JaxbTargetGroupType createJaxbTargetGroupType() {
    return new JaxbTargetGroupType();
  }

  /**
   * Create an instance of {@link JaxbBackgroundTargetPair }
   *
   */
  public JaxbBackgroundTargetPair createJaxbBackgroundTargetPair() {
    return new JaxbBackgroundTargetPair();
  }

  /**
   * Create an instance of {@link JaxbJwstReferenceStarType }
   *
   */
  public JaxbJwstReferenceStarType createJaxbJwstReferenceStarType() {
    return new JaxbJwstReferenceStarType();
  }

  /**
   * Create an instance of {@link JaxbGenericTargetType }
   *
   */
  public JaxbGenericTargetType createJaxbGenericTargetType() {
    return new JaxbGenericTargetType();
  }

  /**
   * Create an instance of {@link JaxbEquatorialCoordinatesType }
   *
   */
  public JaxbEquatorialCoordinatesType createJaxbEquatorialCoordinatesType() {
    return new JaxbEquatorialCoordinatesType();
  }

  /**
   * Create an instance of {@link JaxbRAUncertaintyType }
   *
   */
  public JaxbRAUncertaintyType createJaxbRAUncertaintyType() {
    return new JaxbRAUncertaintyType();
  }

  /**
   * Create an instance of {@link JaxbDecUncertaintyType }
   *
   */
  public JaxbDecUncertaintyType createJaxbDecUncertaintyType() {
    return new JaxbDecUncertaintyType();
  }

  /**
   * Create an instance of {@link JaxbOffsetCoordinatesType }
   *
   */
  public JaxbOffsetCoordinatesType createJaxbOffsetCoordinatesType() {
    return new JaxbOffsetCoordinatesType();
  }

  /**
   * Create an instance of {@link JaxbRAOffsetType }
   *
   */
  public JaxbRAOffsetType createJaxbRAOffsetType() {
    return new JaxbRAOffsetType();
  }

  /**
   * Create an instance of {@link JaxbDecOffsetType }
   *
   */
  public JaxbDecOffsetType createJaxbDecOffsetType() {
    return new JaxbDecOffsetType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetType }
   *
   */
  public JaxbSolarSystemTargetType createJaxbSolarSystemTargetType() {
    return new JaxbSolarSystemTargetType();
  }

  /**
   * Create an instance of {@link JaxbOnHoldForLinkRequirementType }
   *
   */
  public JaxbOnHoldForLinkRequirementType createJaxbOnHoldForLinkRequirementType() {
    return new JaxbOnHoldForLinkRequirementType();
  }

  /**
   * Create an instance of {@link JaxbGroupWithinLinkRequirementType }
   *
   */
  public JaxbGroupWithinLinkRequirementType createJaxbGroupWithinLinkRequirementType() {
    return new JaxbGroupWithinLinkRequirementType();
  }

  /**
   * Create an instance of {@link JaxbAfterLinkRequirementType }
   *
   */
  public JaxbAfterLinkRequirementType createJaxbAfterLinkRequirementType() {
    return new JaxbAfterLinkRequirementType();
  }

  /**
   * Create an instance of {@link JaxbOrientFromLinkRequirementType }
   *
   */
  public JaxbOrientFromLinkRequirementType createJaxbOrientFromLinkRequirementType() {
    return new JaxbOrientFromLinkRequirementType();
  }

  /**
   * Create an instance of {@link JaxbSameOrientRequirementType }
   *
   */
  public JaxbSameOrientRequirementType createJaxbSameOrientRequirementType() {
    return new JaxbSameOrientRequirementType();
  }

  /**
   * Create an instance of {@link JaxbObservationGroupType }
   *
   */
  public JaxbObservationGroupType createJaxbObservationGroupType() {
    return new JaxbObservationGroupType();
  }

  /**
   * Create an instance of {@link JaxbMosaicGroupType }
   *
   */
  public JaxbMosaicGroupType createJaxbMosaicGroupType() {
    return new JaxbMosaicGroupType();
  }

  /**
   * Create an instance of {@link JaxbObservationType }
   *
   */
  public JaxbObservationType createJaxbObservationType() {
    return new JaxbObservationType();
  }

  /**
   * Create an instance of {@link JaxbTemplateType }
   *
   */
  public JaxbTemplateType createJaxbTemplateType() {
    return new JaxbTemplateType();
  }

  /**
   * Create an instance of {@link JaxbMosaicParametersType }
   *
   */
  public JaxbMosaicParametersType createJaxbMosaicParametersType() {
    return new JaxbMosaicParametersType();
  }

  /**
   * Create an instance of {@link JaxbBetweenType }
   *
   */
  public JaxbBetweenType createJaxbBetweenType() {
    return new JaxbBetweenType();
  }

  /**
   * Create an instance of {@link JaxbOrientRangeType }
   *
   */
  public JaxbOrientRangeType createJaxbOrientRangeType() {
    return new JaxbOrientRangeType();
  }

  /**
   * Create an instance of {@link JaxbEphemerisType }
   *
   */
  public JaxbEphemerisType createJaxbEphemerisType() {
    return new JaxbEphemerisType();
  }

  /**
   * Create an instance of {@link JaxbMossPositionType }
   *
   */
  public JaxbMossPositionType createJaxbMossPositionType() {
    return new JaxbMossPositionType();
  }

  /**
   * Create an instance of {@link JaxbTargetOfOpportunityType }
   *
   */
  public JaxbTargetOfOpportunityType createJaxbTargetOfOpportunityType() {
    return new JaxbTargetOfOpportunityType();
  }

  /**
   * Create an instance of {@link JaxbSimpleSRType }
   *
   */
  public JaxbSimpleSRType createJaxbSimpleSRType() {
    return new JaxbSimpleSRType();
  }

  /**
   * Create an instance of {@link JaxbGroupVisitsRequirementType }
   *
   */
  public JaxbGroupVisitsRequirementType createJaxbGroupVisitsRequirementType() {
    return new JaxbGroupVisitsRequirementType();
  }

  /**
   * Create an instance of {@link JaxbGuideStarIDType }
   *
   */
  public JaxbGuideStarIDType createJaxbGuideStarIDType() {
    return new JaxbGuideStarIDType();
  }

  /**
   * Create an instance of {@link JaxbGuideStarLimitsType }
   *
   */
  public JaxbGuideStarLimitsType createJaxbGuideStarLimitsType() {
    return new JaxbGuideStarLimitsType();
  }

  /**
   * Create an instance of {@link JaxbOffsetRequirementTypeNOTUSED }
   *
   */
  public JaxbOffsetRequirementTypeNOTUSED createJaxbOffsetRequirementTypeNOTUSED() {
    return new JaxbOffsetRequirementTypeNOTUSED();
  }

  /**
   * Create an instance of {@link JaxbMomentumUnloadType }
   *
   */
  public JaxbMomentumUnloadType createJaxbMomentumUnloadType() {
    return new JaxbMomentumUnloadType();
  }

  /**
   * Create an instance of {@link JaxbCycleType }
   *
   */
  public JaxbCycleType createJaxbCycleType() {
    return new JaxbCycleType();
  }

  /**
   * Create an instance of {@link JaxbLevel1Type }
   *
   */
  public JaxbLevel1Type createJaxbLevel1Type() {
    return new JaxbLevel1Type();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemStandardTarget }
   *
   */
  public JaxbSolarSystemStandardTarget createJaxbSolarSystemStandardTarget() {
    return new JaxbSolarSystemStandardTarget();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemStandardTargetLevel1 }
   *
   */
  public JaxbSolarSystemStandardTargetLevel1 createJaxbSolarSystemStandardTargetLevel1() {
    // Each method returns exactly the class it names, never a subtype picked by name. That is why
    // the Level1, Level2 and Level3 variants each need their own method. Asking for a Level2
    // object through the Level1 method is not possible.
    return new JaxbSolarSystemStandardTargetLevel1();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemStandardTargetLevel2 }
   *
   */
  public JaxbSolarSystemStandardTargetLevel2 createJaxbSolarSystemStandardTargetLevel2() {
    return new JaxbSolarSystemStandardTargetLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetLevel1BaseType }
   *
   */
  public JaxbSolarSystemTargetLevel1BaseType createJaxbSolarSystemTargetLevel1BaseType() {
    return new JaxbSolarSystemTargetLevel1BaseType();
  }

  /**
   * Create an instance of {@link JaxbLevel1CometType }
   *
   */
  public JaxbLevel1CometType createJaxbLevel1CometType() {
    return new JaxbLevel1CometType();
  }

  /**
   * Create an instance of {@link JaxbLevel1AsteroidType }
   *
   */
  public JaxbLevel1AsteroidType createJaxbLevel1AsteroidType() {
    return new JaxbLevel1AsteroidType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPCentricType }
   *
   */
  public JaxbSolarSystemTargetPCentricType createJaxbSolarSystemTargetPCentricType() {
    return new JaxbSolarSystemTargetPCentricType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPCentricTypeLevel2 }
   *
   */
  public JaxbSolarSystemTargetPCentricTypeLevel2 createJaxbSolarSystemTargetPCentricTypeLevel2() {
    // The PCentric, PGraphic, PositionAngle, Magneto, Torus and Satellite families follow the same
    // rule. Each base type and each level variant has its own method, and adding a new level class
    // to the package means adding a matching method.
    return new JaxbSolarSystemTargetPCentricTypeLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPCentricTypeLevel3 }
   *
   */
  public JaxbSolarSystemTargetPCentricTypeLevel3 createJaxbSolarSystemTargetPCentricTypeLevel3() {
    return new JaxbSolarSystemTargetPCentricTypeLevel3();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPGraphicTypeLevel2 }
   *
   */
  public JaxbSolarSystemTargetPGraphicTypeLevel2 createJaxbSolarSystemTargetPGraphicTypeLevel2() {
    return new JaxbSolarSystemTargetPGraphicTypeLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPGraphicTypeLevel3 }
   *
   */
  public JaxbSolarSystemTargetPGraphicTypeLevel3 createJaxbSolarSystemTargetPGraphicTypeLevel3() {
    return new JaxbSolarSystemTargetPGraphicTypeLevel3();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPGraphicType }
   *
   */
  public JaxbSolarSystemTargetPGraphicType createJaxbSolarSystemTargetPGraphicType() {
    return new JaxbSolarSystemTargetPGraphicType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPositionAngleType }
   *
   */
  public JaxbSolarSystemTargetPositionAngleType createJaxbSolarSystemTargetPositionAngleType() {
    return new JaxbSolarSystemTargetPositionAngleType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPositionAngleTypeLevel2 }
   *
   */
  public JaxbSolarSystemTargetPositionAngleTypeLevel2 createJaxbSolarSystemTargetPositionAngleTypeLevel2() {
    return new JaxbSolarSystemTargetPositionAngleTypeLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetPositionAngleTypeLevel3 }
   *
   */
  public JaxbSolarSystemTargetPositionAngleTypeLevel3 createJaxbSolarSystemTargetPositionAngleTypeLevel3() {
    return new JaxbSolarSystemTargetPositionAngleTypeLevel3();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetMagnetoType }
   *
   */
  public JaxbSolarSystemTargetMagnetoType createJaxbSolarSystemTargetMagnetoType() {
    return new JaxbSolarSystemTargetMagnetoType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetMagnetoTypeLevel2 }
   *
   */
  public JaxbSolarSystemTargetMagnetoTypeLevel2 createJaxbSolarSystemTargetMagnetoTypeLevel2() {
    return new JaxbSolarSystemTargetMagnetoTypeLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetMagnetoTypeLevel3 }
   *
   */
  public JaxbSolarSystemTargetMagnetoTypeLevel3 createJaxbSolarSystemTargetMagnetoTypeLevel3() {
    return new JaxbSolarSystemTargetMagnetoTypeLevel3();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetTorusType }
   *
   */
  public JaxbSolarSystemTargetTorusType createJaxbSolarSystemTargetTorusType() {
    return new JaxbSolarSystemTargetTorusType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetTorusTypeLevel2 }
   *
   */
  public JaxbSolarSystemTargetTorusTypeLevel2 createJaxbSolarSystemTargetTorusTypeLevel2() {
    return new JaxbSolarSystemTargetTorusTypeLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetTorusTypeLevel3 }
   *
   */
  public JaxbSolarSystemTargetTorusTypeLevel3 createJaxbSolarSystemTargetTorusTypeLevel3() {
    return new JaxbSolarSystemTargetTorusTypeLevel3();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetSatelliteType }
   *
   */
  public JaxbSolarSystemTargetSatelliteType createJaxbSolarSystemTargetSatelliteType() {
    return new JaxbSolarSystemTargetSatelliteType();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetSatelliteTypeLevel2 }
   *
   */
  public JaxbSolarSystemTargetSatelliteTypeLevel2 createJaxbSolarSystemTargetSatelliteTypeLevel2() {
    return new JaxbSolarSystemTargetSatelliteTypeLevel2();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetSatelliteTypeLevel3 }
   *
   */
  public JaxbSolarSystemTargetSatelliteTypeLevel3 createJaxbSolarSystemTargetSatelliteTypeLevel3() {
    return new JaxbSolarSystemTargetSatelliteTypeLevel3();
  }

  /**
   * Create an instance of {@link JaxbObservingWindowsContainerType }
   *
   */
  public JaxbObservingWindowsContainerType createJaxbObservingWindowsContainerType() {
    // The windows container and every window kind below it are created empty, one new object per
    // call. Any list the caller adds windows to belongs to that new object alone.
    return new JaxbObservingWindowsContainerType();
  }

  /**
   * Create an instance of {@link JaxbObservingWindowSpecType }
   *
   */
  public JaxbObservingWindowSpecType createJaxbObservingWindowSpecType() {
    return new JaxbObservingWindowSpecType();
  }

  /**
   * Create an instance of {@link JaxbEclipseWindow }
   *
   */
  public JaxbEclipseWindow createJaxbEclipseWindow() {
    return new JaxbEclipseWindow();
  }

  /**
   * Create an instance of {@link JaxbObservingWindowSpecWithCondition }
   *
   */
  public JaxbObservingWindowSpecWithCondition createJaxbObservingWindowSpecWithCondition() {
    return new JaxbObservingWindowSpecWithCondition();
  }

  /**
   * Create an instance of {@link JaxbAngularDiameterWindow }
   *
   */
  public JaxbAngularDiameterWindow createJaxbAngularDiameterWindow() {
    return new JaxbAngularDiameterWindow();
  }

  /**
   * Create an instance of {@link JaxbAngularSeparationWindow }
   *
   */
  public JaxbAngularSeparationWindow createJaxbAngularSeparationWindow() {
    return new JaxbAngularSeparationWindow();
  }

  /**
   * Create an instance of {@link JaxbAngularVelocityWindow }
   *
   */
  public JaxbAngularVelocityWindow createJaxbAngularVelocityWindow() {
    return new JaxbAngularVelocityWindow();
  }

  /**
   * Create an instance of {@link JaxbRadialVelocityWindow }
   *
   */
  public JaxbRadialVelocityWindow createJaxbRadialVelocityWindow() {
    return new JaxbRadialVelocityWindow();
  }

  /**
   * Create an instance of {@link JaxbRangeWindow }
   *
   */
  public JaxbRangeWindow createJaxbRangeWindow() {
    return new JaxbRangeWindow();
  }

  /**
   * Create an instance of {@link JaxbOccultationWindow }
   *
   */
  public JaxbOccultationWindow createJaxbOccultationWindow() {
    return new JaxbOccultationWindow();
  }

  /**
   * Create an instance of {@link JaxbOrbitalLongitudeWindow }
   *
   */
  public JaxbOrbitalLongitudeWindow createJaxbOrbitalLongitudeWindow() {
    return new JaxbOrbitalLongitudeWindow();
  }

  /**
   * Create an instance of {@link JaxbGalacticLatitudeWindow }
   *
   */
  public JaxbGalacticLatitudeWindow createJaxbGalacticLatitudeWindow() {
    return new JaxbGalacticLatitudeWindow();
  }

  /**
   * Create an instance of {@link JaxbSolarPhaseWindow }
   *
   */
  public JaxbSolarPhaseWindow createJaxbSolarPhaseWindow() {
    return new JaxbSolarPhaseWindow();
  }

  /**
   * Create an instance of {@link JaxbCentralMeridianLongitudeWindow }
   *
   */
  public JaxbCentralMeridianLongitudeWindow createJaxbCentralMeridianLongitudeWindow() {
    return new JaxbCentralMeridianLongitudeWindow();
  }

  /**
   * Create an instance of {@link JaxbTransitWindow }
   *
   */
  public JaxbTransitWindow createJaxbTransitWindow() {
    return new JaxbTransitWindow();
  }

  /**
   * Create an instance of {@link JaxbDefaultAngularSeparationWindow }
   *
   */
  public JaxbDefaultAngularSeparationWindow createJaxbDefaultAngularSeparationWindow() {
    // The Default window classes have their own constructors and methods. This call and
    // createJaxbAngularSeparationWindow return two distinct new objects that share no state.
    return new JaxbDefaultAngularSeparationWindow();
  }

  /**
   * Create an instance of {@link JaxbDefaultAngularVelocityWindow }
   *
   */
  public JaxbDefaultAngularVelocityWindow createJaxbDefaultAngularVelocityWindow() {
    return new JaxbDefaultAngularVelocityWindow();
  }

  /**
   * Create an instance of {@link JaxbDefaultOccultationWindow }
   *
   */
  public JaxbDefaultOccultationWindow createJaxbDefaultOccultationWindow() {
    return new JaxbDefaultOccultationWindow();
  }

  /**
   * Create an instance of {@link JaxbDefaultEclipseWindow }
   *
   */
  public JaxbDefaultEclipseWindow createJaxbDefaultEclipseWindow() {
    return new JaxbDefaultEclipseWindow();
  }

  /**
   * Create an instance of {@link JaxbSolarSystemTargetLevelType }
   *
   */
  public JaxbSolarSystemTargetLevelType createJaxbSolarSystemTargetLevelType() {
    return new JaxbSolarSystemTargetLevelType();
  }

  /**
   * Create an instance of {@link JaxbJwstMosaicTileType }
   *
   */
  public JaxbJwstMosaicTileType createJaxbJwstMosaicTileType() {
    return new JaxbJwstMosaicTileType();
  }

  /**
   * Create an instance of {@link JaxbVisitType }
   *
   */
  public JaxbVisitType createJaxbVisitType() {
    return new JaxbVisitType();
  }

  /**
   * Create an instance of {@link JaxbBackgroundNoiseType }
   *
   */
  public JaxbBackgroundNoiseType createJaxbBackgroundNoiseType() {
    return new JaxbBackgroundNoiseType();
  }

  /**
   * Create an instance of {@link JaxbToolValueType }
   *
   */
  public JaxbToolValueType createJaxbToolValueType() {
    return new JaxbToolValueType();
  }

  /**
   * Create an instance of {@link JaxbLimitedAccessParameters }
   *
   */
  public JaxbLimitedAccessParameters createJaxbLimitedAccessParameters() {
    return new JaxbLimitedAccessParameters();
  }

  /**
   * Create an instance of {@link JaxbLimitedAccessParameterType }
   *
   */
  public JaxbLimitedAccessParameterType createJaxbLimitedAccessParameterType() {
    return new JaxbLimitedAccessParameterType();
  }

  /**
   * Create an instance of {@link JaxbPropertyType }
   *
   */
  public JaxbPropertyType createJaxbPropertyType() {
    return new JaxbPropertyType();
  }

  /**
   * Create an instance of {@link JaxbPrimarySubmissionType }
   *
   */
  public JaxbPrimarySubmissionType createJaxbPrimarySubmissionType() {
    return new JaxbPrimarySubmissionType();
  }

  /**
   * Create an instance of {@link JaxbParallelDuration }
   *
   */
  public JaxbParallelDuration createJaxbParallelDuration() {
    // This is the last top-level type; the nested types of JaxbSpecialRequirementsType follow. A
    // schema type added to this package needs a create method here, named "create" plus the class
    // name, for a package-based context to list it.
    return new JaxbParallelDuration();
  }

  /**
   * Create an instance of {@link JaxbSpecialRequirementsType.PeriodZeroPhase }
   *
   */
  public JaxbSpecialRequirementsType.PeriodZeroPhase createJaxbSpecialRequirementsTypePeriodZeroPhase() {
    // Calling new on the nested class without an enclosing JaxbSpecialRequirementsType instance
    // only compiles while PeriodZeroPhase stays a static nested class. Making it an inner class
    // would break this method. The method name joins the outer and nested class names with no
    // separator.
    return new JaxbSpecialRequirementsType.PeriodZeroPhase();
  }

  /**
   * Create an instance of {@link JaxbSpecialRequirementsType.Offset }
   *
   */
  public JaxbSpecialRequirementsType.Offset createJaxbSpecialRequirementsTypeOffset() {
    // Offset must also stay a static nested class of JaxbSpecialRequirementsType for this
    // constructor call to compile. The name follows the outer-plus-nested pattern, giving
    // createJaxbSpecialRequirementsTypeOffset.
    return new JaxbSpecialRequirementsType.Offset();
  }

  /**
   * Create an instance of {@link JaxbSpecialRequirementsType.Parallel }
   *
   */
  public JaxbSpecialRequirementsType.Parallel createJaxbSpecialRequirementsTypeParallel() {
    // Parallel is created on its own, not attached to any JaxbSpecialRequirementsType. The caller
    // must place it into an outer object for it to appear inside that element when marshalled.
    return new JaxbSpecialRequirementsType.Parallel();
  }

  /**
   * Create an instance of {@link JaxbSpecialRequirementsType.ParallelExcludePointing }
   *
   */
  public JaxbSpecialRequirementsType.ParallelExcludePointing createJaxbSpecialRequirementsTypeParallelExcludePointing() {
    // The Exclude and Include pointing types are separate nested classes with separate methods.
    // Each call returns a new, detached object of exactly the named class.
    return new JaxbSpecialRequirementsType.ParallelExcludePointing();
  }

  /**
   * Create an instance of {@link JaxbSpecialRequirementsType.ParallelIncludePointing }
   *
   */
  public JaxbSpecialRequirementsType.ParallelIncludePointing createJaxbSpecialRequirementsTypeParallelIncludePointing() {
    return new JaxbSpecialRequirementsType.ParallelIncludePointing();
  }

}
