package edu.belsavel.libmpt;

/**
 * Reports the progress of long-running work, so that callers
 * need not know what kind of UI (if any) shows it.
 */
public interface ProgressReporter
  {

  void next();

  public void next(int steps);

  public void done();

  public boolean isCanceled();

  /**
   * Creates a reporter for a sub-task of this one.
   *
   * @return the new reporter
   */
  public ProgressReporter newReporter(String message, int steps, double weight);

  void setMessage(String message);
  
  void showMessageDialog(String message);
  
  }
