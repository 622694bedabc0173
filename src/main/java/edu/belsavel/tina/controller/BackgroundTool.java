package edu.belsavel.tina.controller;

/**
 * Marks a tool that works in the background: choosing its tool button or menu item does not
 * select the other one.
 */
public interface BackgroundTool extends TinaToolController {
}
