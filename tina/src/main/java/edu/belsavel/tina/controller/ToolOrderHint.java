package edu.belsavel.tina.controller;

/**
 * A tool that tells where it wants to stand among the tools; lower comes first.
 */
public interface ToolOrderHint {
    int getOrderHint();
}
