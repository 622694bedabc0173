package edu.belsavel.hst.apt.controller;

/**
 * Adds nothing beyond its own entry point; constructing it runs the full HstAptController setup.
 */
public class DevelopHstAptController extends HstAptController {


    /**
     * Run the HstApt tool in development mode.
     *
     */
    public static void main(String[] args) {
        new DevelopHstAptController();
    }
}
