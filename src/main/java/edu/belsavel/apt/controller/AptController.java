/*
 * Entry point that builds the controller: sets fBrowser's name, loads a session during
 * construction, and returns an AptAboutBox as the about tool.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.apt.tools.AptAboutBox;
import edu.belsavel.tina.controller.DefaultTinaController;
import edu.belsavel.tina.controller.TinaToolController;

public class AptController extends DefaultTinaController {


    public AptController() {
        super();
        fBrowser.setName("Astronomers Proposal Tools");
        loadSession();
    }


    protected TinaToolController getAboutTool() {
        return new AptAboutBox();
    }


    /**
     * Run the tool.
     *
     */
    public static void main(String[] args) {
        // Construction alone starts the tool; main keeps no reference to it.
        new AptController();
    }
}
