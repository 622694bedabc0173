/*
 * Abstract Swing panel around a Batik JSVGCanvas, with a status area above and Reset View and Save
 * buttons below. Subclasses supply the document size and fill svgDoc in populateSvgDocument.
 * refresh builds a fresh document and hands it to the canvas, whose load, build and render
 * listeners update the status text and, once rendering completes, fit the document into the panel.
 * Later DOM edits go through makeChange so they run on the canvas update queue. Mouse interactors
 * are installed only when updateInteractors is called, and zooming, resetting and pan drags end by
 * calling the updateScalesAfterZoom hook.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.TinaViewConstants;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaExportAction;
import edu.belsavel.tina.model.TinaExportFileAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.dom.events.DOMMouseEvent;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.AbstractImageZoomInteractor;
import org.apache.batik.swing.gvt.AbstractPanInteractor;
import org.apache.batik.swing.gvt.AbstractResetTransformInteractor;
import org.apache.batik.swing.gvt.AbstractZoomInteractor;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.JGVTComponent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

public abstract class SvgDocPanel extends JPanel {

    /**
     * Namespace given to the root document and to every element the create helpers build.
     */
    protected static final String SVG_URI = "http://www.w3.org/2000/svg";
    /**
     * Event type the pan interactor dispatches on the element under a short click.
     */
    protected static final String SVG_CUSTOM_CLICK = "customclick";

    /**
     * Null until refresh first runs createSvgDoc; each refresh replaces it with a new document,
     * and saveSvg writes whichever one is current.
     */
    protected Document svgDoc;

    /**
     * Kept as one Runnable so refresh can either run it directly or queue it on the update
     * manager.
     */
    protected final Runnable fCreateDoc = () -> createSvgDoc();

    public Box fControls = Box.createHorizontalBox();

    /**
     * Rebuilds the whole document through refresh; the constructor hides this button, so it shows
     * only if a subclass makes it visible.
     */
    protected final JButton fRefreshButton = new JButton(new AbstractAction("Reset View") {

        @Override
        public void actionPerformed(ActionEvent event) {
            SvgDocPanel.this.refresh();
        }
    });

    /**
     * Saving as SVG writes the current svgDoc; it reports FAILURE when saveSvg could not write it.
     */
    private TinaExportFileAction fSaveSvgExport = new TinaExportFileAction<TinaDocument>("Save as svg", null) {
        @Override
        public String getType() {
            return "svg";
        }

        @Override
        public TinaExportFileAction.ExportFileResult exportFile(File fileName) throws IOException
        {
            // saveSvg's boolean is mapped to SUCCESS or FAILURE; saveSvg catches IOException
            // itself, so none comes out of this call from it.
            return new TinaExportFileAction.ExportFileResult(fileName, SvgDocPanel.this.saveSvg(fileName)
                ? TinaExportAction.ExportStatus.SUCCESS : TinaExportAction.ExportStatus.FAILURE);

        }
    };


    /**
     * The button takes its label and behaviour from the export action above.
     */
    protected final JButton fSaveButton = new JButton(fSaveSvgExport);

    /**
     * Shows the current load, build or render stage, written by the canvas listeners in the
     * constructor.
     */
    protected final JTextArea fStatusLabel = new JTextArea();
    protected final JSVGCanvas fSvgCanvas = new JSVGCanvas();


    /**
     * Whether mouse-wheel and keyboard zoom are enabled. Subclasses may override.
     */
    protected boolean enableZoom() {
        return true;
    }

    /**
     * enableZoom is called here, before any subclass field initializers have run, so an override
     * must not depend on subclass instance state.
     */
    protected SvgDocPanel() {

        super(new BorderLayout());

        if (enableZoom()) {
            improveZoomShortcuts();
            fSvgCanvas.addMouseWheelListener(this::mouseWheelZoom);
        }

        // The three listener groups write the stages in order: loading, loaded, build started,
        // build done, rendering, then Ready.
        fSvgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {

            @Override
            public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
                fStatusLabel.setText("Document Loading...");
            }

            @Override
            public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
                fStatusLabel.setText("Document Loaded.");
            }
        });

        fSvgCanvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {

            @Override
            public void gvtBuildStarted(GVTTreeBuilderEvent e) {
                fStatusLabel.setText("Build Started...");
            }

            @Override
            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                fStatusLabel.setText("Build Done.");
            }
        });

        fSvgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {

            @Override
            public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
                fStatusLabel.setText("Rendering Started...");
            }

            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                fStatusLabel.setText("Ready");
                // Every completed render refits the document, so pan or zoom made before a rebuild
                // is replaced once the new rendering finishes.
                onRenderingReady();
            }
        });

        fControls.add(fRefreshButton);
        fControls.add(fSaveButton);
        fRefreshButton.setVisible(false);
        fSaveButton.setVisible(true);
        add(BorderLayout.SOUTH, fControls);
        add(BorderLayout.NORTH, fStatusLabel);
        add(BorderLayout.CENTER, fSvgCanvas);
    }

    public abstract double getDocumentWidth();

    public abstract double getDocumentHeight();

    public Box getControls() {
        return (fControls);
    }

    /**
     * Before the first document is loaded there is no update manager, so the document is built on
     * the calling thread; while one is running, the build is queued on its update thread so the
     * live document is not replaced from outside it.
     */
    public void refresh() {

        if ((fSvgCanvas.getUpdateManager() != null) && (fSvgCanvas.getUpdateManager().isRunning())) {
            fSvgCanvas.getUpdateManager().getUpdateRunnableQueue().invokeLater(fCreateDoc);
        } else {
            fCreateDoc.run();
        }
    }

    // Rendering complete; fit the document into the panel.
    protected void onRenderingReady() {
        // A margin fraction of 1.0 lets the document fill the limiting dimension exactly, centred
        // in the other.
        fitIntoPanel(
            fSvgCanvas.getSize().width,
            fSvgCanvas.getSize().height,
            getDocumentWidth(),
            getDocumentHeight(),
            1.0,
            true);
    }

    /**
     * Takes the smaller of the two axis ratios so the whole document fits. Example: a panel of
     * 800x600, a document of 400x400 and a margin of 1.0 give 1.5 for height and 2.0 for width, so
     * the scale is 1.5.
     */
    private double getScale(int panelWidth, int panelHeight, double docWidth, double docHeight, double marginFraction) {
        return Math.min(
            panelHeight / docHeight * marginFraction,
            panelWidth / docWidth * marginFraction);
    }

    protected void fitIntoPanel(
        int panelWidth,
        int panelHeight,
        double docWidth,
        double docHeight,
        double marginFraction,
        boolean isCentered
    ) {

        // setToScale overwrites whatever this transform held, so earlier pan and zoom are lost.
        AffineTransform transform = fSvgCanvas.getRenderingTransform();
        double scale = getScale(panelWidth, panelHeight, docWidth, docHeight, marginFraction);

        transform.setToScale(scale, scale);

        if (isCentered) {
            // The translation is applied after the scale, so it is in document units. With the
            // 800x600 panel and 400x400 document at scale 1.5: 400/1.5 - 200 = 66.7 units, which
            // is 100 pixels and centres the 600-pixel-wide drawing; vertically 300/1.5 - 200 = 0.
            transform.translate(
                panelWidth / 2.0 / scale - docWidth / 2.0,
                panelHeight / 2.0 / scale - docHeight / 2.0);
        }

        fSvgCanvas.setRenderingTransform(transform);

        updateScalesAfterZoom();
    }

    /**
     * Hook for subclasses.
     * Called after any change to the zoom level.
     */
    protected void updateScalesAfterZoom() {
    }

    /**
     * Override to create SVG document.
     */
    protected abstract void populateSvgDocument();

    /**
     * Make a change that will trigger a redraw. If the canvas has an update manager, the change is queued on it.
     */
    protected void makeChange(Runnable change) {

        // Without an update manager the change runs at once on the caller's thread; otherwise it
        // is queued to run on the canvas update thread, which then redraws.
        if (fSvgCanvas.getUpdateManager() == null) {
            change.run();
        } else {
            fSvgCanvas.getUpdateManager().getUpdateRunnableQueue().invokeLater(change);
        }
    }

    /**
     * Creates a g element, appends it to parent and returns it so callers can keep nesting. An
     * empty id leaves the group without an id attribute, and a null id throws NullPointerException
     * at isEmpty.
     */
    protected Element createAndAddGroup(Document doc, Element parent, String id) {

        Element group = doc.createElementNS(SVG_URI, "g");
        if (!id.isEmpty()) {
            group.setAttribute("id", id);
        }
        parent.appendChild(group);
        return (group);
    }

    /**
     * Same id rule as createAndAddGroup, but the caller decides where to attach the group.
     */
    protected Element createGroup(Document doc, String id) {

        Element group = doc.createElementNS(SVG_URI, "g");
        if (!id.isEmpty()) {
            group.setAttribute("id", id);
        }
        return (group);
    }

    protected Element createText(Document doc, Point2D.Double point, String text, String style) {

        Element element = doc.createElementNS(SVG_URI, "text");
        // Coordinates use Java's default double formatting, so 12 becomes "12.0"; the style string
        // is copied in as given.
        element.setAttribute("x", point.x + "");
        element.setAttribute("y", point.y + "");
        element.setTextContent(text);
        element.setAttribute("style", style);
        return (element);
    }

    protected Element createLine(Document doc, double x1, double y1, double x2, double y2, String style) {

        Element element = doc.createElementNS(SVG_URI, "line");
        element.setAttribute("x1", x1 + "");
        element.setAttribute("y1", y1 + "");
        element.setAttribute("x2", x2 + "");
        element.setAttribute("y2", y2 + "");
        element.setAttribute("style", style);
        return (element);
    }

    public Element createCircle(Document doc, Point2D.Double point, double radius, String style) {

        Element element = doc.createElementNS(SVG_URI, "circle");
        element.setAttribute("cx", point.getX() + "");
        element.setAttribute("cy", point.getY() + "");
        element.setAttribute("r", radius + "");
        element.setAttribute("style", style);
        return (element);
    }

    // Create a "marker" element, which is a definition for a set of graphical elements that is
    // referenced from other elements. e.g: lines can end with an arrow. "marker" elements belong
    // in a "defs" element.
    protected Element createMarker(Document doc, String id, String pathData, String pathStyle, String pathTransform) {

        // orient auto turns the marker with the direction of the line it decorates, refX and refY
        // of 0 anchor the path origin on the line's vertex, and overflow visible keeps parts
        // outside the marker box from being clipped.
        Element marker = doc.createElementNS(SVG_URI, "marker");
        marker.setAttribute("id", id);
        marker.setAttribute("orient", "auto");
        marker.setAttribute("refX", "0.0");
        marker.setAttribute("refY", "0.0");
        marker.setAttribute("style", "overflow:visible;");

        Element path = doc.createElementNS(SVG_URI, "path");
        path.setAttribute("d", pathData);
        path.setAttribute("style", pathStyle);
        path.setAttribute("transform", pathTransform);

        marker.appendChild(path);
        return (marker);
    }

    private void createSvgDoc() {

        // Each call builds a brand-new document, with width and height taken from the subclass
        // getters.
        svgDoc = SVGDOMImplementation.getDOMImplementation().createDocument(SVG_URI, "svg", null);
        Element docElement = svgDoc.getDocumentElement();
        docElement.setAttribute("width", getDocumentWidth() + "");
        docElement.setAttribute("height", getDocumentHeight() + "");

        // The document is filled before setDocument so the canvas receives it complete;
        // ALWAYS_DYNAMIC makes the canvas keep an update manager, which refresh and makeChange use
        // to queue later changes.
        populateSvgDocument();
        fSvgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        fSvgCanvas.setDocument(svgDoc);
    }

    /**
     * Earlier interactors of these four kinds are removed first, so repeated calls do not stack
     * duplicates. The start conditions split the mouse: left button without Ctrl or Shift pans,
     * left with Ctrl and no Shift zooms by drag, right without Ctrl or Shift draws a zoom box, and
     * right with Ctrl and Shift resets.
     */
    protected void updateInteractors() {

        removeInteractors();

        // Interactor for pan.
        // Add a custom click event as a side effect.
        fSvgCanvas.getInteractors().add(new AbstractPanInteractor() {

            // The press that started the current pan; it supplies the fields of the custom click
            // event and is cleared after a click release.
            private MouseEvent pressed;

            @Override
            public boolean startInteraction(InputEvent ie) {
                int modifiers = ie.getModifiers();
                return ie.getID() == MouseEvent.MOUSE_PRESSED
                    && (modifiers & InputEvent.BUTTON1_MASK) != 0
                    && (modifiers & InputEvent.CTRL_MASK) == 0
                    && (modifiers & InputEvent.SHIFT_MASK) == 0;
            }

            public void mousePressed(MouseEvent evt) {
                pressed = evt;
                super.mousePressed(evt);
            }

            // Manhattan distance from xStart and yStart. Example: a press at (100,100) and release
            // at (104,103) give 7, so it counts as a click; a release at (108,105) gives 13, so it
            // is a pan.
            private int getDragDistance(MouseEvent evt) {
                return 0
                    + Math.abs(evt.getX() - xStart)
                    + Math.abs(evt.getY() - yStart);
            }

            private void fireClickEvent(MouseEvent evt) {

                if (pressed != null) {
                    // Any exception, such as a transform that cannot be inverted or a missing
                    // update manager, is caught and ignored, so the click then dispatches nothing.
                    try {
                        DOMMouseEvent domEvent = new DOMMouseEvent();
                        // Click count, coordinates and button come from the press, not the
                        // release.
                        domEvent.initMouseEvent(
                            SVG_CUSTOM_CLICK,
                            true, true, null,
                            pressed.getClickCount(),
                            pressed.getXOnScreen(),
                            pressed.getYOnScreen(),
                            pressed.getX(),
                            pressed.getY(),
                            false, false, false, false,
                            ((Integer) pressed.getButton()).shortValue(),
                            null);

                        // The release point is mapped back to document space through the inverse
                        // rendering transform before hit-testing, so the event reaches the element
                        // drawn under the cursor at any pan or zoom.
                        Point2D.Float point = new Point2D.Float(evt.getX(), evt.getY());
                        AffineTransform transform = fSvgCanvas.getRenderingTransform();
                        AffineTransform inverse = transform.createInverse();
                        Point2D pointSrc = inverse.transform(point, null);
                        BridgeContext context = fSvgCanvas.getUpdateManager().getBridgeContext();
                        Node element = context.getElement(fSvgCanvas.getGraphicsNode().nodeHitAt(pointSrc));
                        ((EventTarget) element).dispatchEvent(domEvent);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (getDragDistance(evt) < 10) {
                    fireClickEvent(evt);
                    // Ending the pan with the press event gives a drag offset of zero, so a click
                    // leaves the view where it was.
                    super.mouseReleased(pressed);
                    pressed = null;
                } else {
                    // A real drag finishes the pan normally and then notifies the hook.
                    super.mouseReleased(evt);
                    updateScalesAfterZoom();
                }
            }
        });

        // Reset view transform. Shift + ctrl.
        fSvgCanvas.getInteractors().add(new AbstractResetTransformInteractor() {

            @Override
            public boolean startInteraction(InputEvent ie) {
                int modifiers = ie.getModifiers();
                return ie.getID() == MouseEvent.MOUSE_PRESSED
                    && (modifiers & InputEvent.BUTTON3_MASK) != 0
                    && (modifiers & InputEvent.CTRL_MASK) != 0
                    && (modifiers & InputEvent.SHIFT_MASK) != 0;
            }

            @Override
            public void mouseReleased(MouseEvent ev) {
                super.mouseReleased(ev);
                updateScalesAfterZoom();
            }
        });

        // Zoom. Ctrl + Mouse drag.
        fSvgCanvas.getInteractors().add(new AbstractZoomInteractor() {

            @Override
            public boolean startInteraction(InputEvent ie) {
                int modifiers = ie.getModifiers();
                return ie.getID() == MouseEvent.MOUSE_PRESSED
                    && (modifiers & InputEvent.BUTTON1_MASK) != 0
                    && (modifiers & InputEvent.SHIFT_MASK) == 0
                    && (modifiers & InputEvent.CTRL_MASK) != 0;
            }

            @Override
            public void mouseReleased(MouseEvent ev) {
                super.mouseReleased(ev);
                updateScalesAfterZoom();
            }
        });

        // Click box for image zoom
        fSvgCanvas.getInteractors().add(new AbstractImageZoomInteractor() {

            @Override
            public boolean startInteraction(InputEvent ie) {
                int modifiers = ie.getModifiers();
                return ie.getID() == MouseEvent.MOUSE_PRESSED
                    && (modifiers & InputEvent.BUTTON3_MASK) != 0
                    && (modifiers & InputEvent.CTRL_MASK) == 0
                    && (modifiers & InputEvent.SHIFT_MASK) == 0;
            }

            @Override
            public void mouseReleased(MouseEvent ev) {
                super.mouseReleased(ev);
                updateScalesAfterZoom();
            }

        });
    }

    protected void removeAllChildren(Element parent) {

        NodeList children = parent.getChildNodes();
        // Iterate backwards, the node list is live and shrinks on removal
        for (int i = children.getLength() - 1; i >= 0; i--) {
            parent.removeChild(children.item(i));
        }
    }

    /**
     * Each loop removes only the first matching interactor and breaks at once, so the list is
     * never iterated after it has been changed. Rotation is turned off through the canvas flag
     * instead of by removal.
     */
    private void removeInteractors() {
        // remove rotation interactor
        fSvgCanvas.setEnableRotateInteractor(false);

        for (Object o : fSvgCanvas.getInteractors()) {
            if (o instanceof AbstractImageZoomInteractor) {
                fSvgCanvas.getInteractors().remove(o);
                break;
            }
        }
        for (Object o : fSvgCanvas.getInteractors()) {
            if (o instanceof AbstractZoomInteractor) {
                fSvgCanvas.getInteractors().remove(o);
                break;
            }
        }
        for (Object o : fSvgCanvas.getInteractors()) {
            if (o instanceof AbstractResetTransformInteractor) {
                fSvgCanvas.getInteractors().remove(o);
                break;
            }
        }
        for (Object o : fSvgCanvas.getInteractors()) {
            if (o instanceof AbstractPanInteractor) {
                fSvgCanvas.getInteractors().remove(o);
                break;
            }
        }
    }


    /**
     * Returns false when the document could not be transformed or written; the error is printed.
     */
    public boolean saveSvg(File file) {

        try {
            // The whole DOM is serialised to an indented string first and echoed to standard
            // output, then written as UTF-8; FileOutputStream replaces any existing contents of
            // the file.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(svgDoc);
            tf.transform(source, result);
            String xmlString = result.getWriter().toString();
            System.out.println(xmlString);

            try (OutputStream fos = new FileOutputStream(file)) {
                fos.write(xmlString.getBytes(StandardCharsets.UTF_8));
                fos.flush();
            }
            // save as svg xml
        } catch (IOException | TransformerFactoryConfigurationError | TransformerException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    public static List<Node> nodeListAsList(NodeList nodes) {
        // An empty NodeList gives the shared immutable empty list. Otherwise the result is a live
        // view that shows later DOM changes, and like any AbstractList without set or add it
        // rejects modification.
        return (nodes.getLength() == 0)
            ? Collections.emptyList()
            : new NodeListWrapper(nodes);
    }

    private void mouseWheelZoom(MouseWheelEvent ev) {

        // Pre-concatenating applies the zoom in screen pixels on top of the current transform,
        // centred on the mouse whatever the existing scale.
        JGVTComponent gvtc = (JGVTComponent) ev.getSource();
        AffineTransform at = new AffineTransform(gvtc.getRenderingTransform());
        at.preConcatenate(calculateMouseWheelZoomTransform(ev));
        gvtc.setRenderingTransform(at);
        updateScalesAfterZoom();
    }

    private AffineTransform calculateMouseWheelZoomTransform(MouseWheelEvent ev) {
        // One wheel tick scales by a factor of 1.05, centered on the mouse position
        final double defaultScaling = 1.05;
        // Positive rotation zooms out: 1 gives 1/1.05, about 0.952; -1 gives 1.05; 2 gives about
        // 0.907.
        double scaling = Math.pow(defaultScaling, -ev.getPreciseWheelRotation());
        int x = ev.getX();
        int y = ev.getY();
        AffineTransform at = new AffineTransform();
        // Translating, scaling and translating back keeps the mouse point fixed: (x, y) maps to
        // itself while every other point moves toward or away from it.
        at.translate(x, y);
        at.scale(scaling, scaling);
        at.translate(-x, -y);
        return at;
    }

    /**
     * The constructor calls this when enableZoom is true. The canvas zoom and reset actions are
     * swapped for versions that also notify the hook, then every existing key bound to those three
     * names is dropped and only the chords below remain. WHEN_FOCUSED means the keys fire only
     * while the canvas itself has focus.
     */
    void improveZoomShortcuts() {
        // Controlling how JSVGCanvas responds to zoom actions is ridiculously awkward, but here goes:

        ActionMap actionMap = fSvgCanvas.getActionMap();
        InputMap inputMap = fSvgCanvas.getInputMap(JComponent.WHEN_FOCUSED);

        actionMap.remove("ZoomIn");
        actionMap.remove("ZoomOut");

        // A ZoomAction factor of 2.0 doubles the scale; the ZoomOut action below halves it.
        actionMap.put("ZoomIn", fSvgCanvas.new ZoomAction(2.0) {
            @Override
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                updateScalesAfterZoom();
            }
        });

        actionMap.put("ZoomOut", fSvgCanvas.new ZoomAction(0.5) {
            @Override
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                updateScalesAfterZoom();
            }
        });

        int ctrl = TinaViewConstants.ACTIONKEY_DOWN_MASK;
        actionMap.remove("ResetTransform");
        // After the reset, the document is fitted into the panel again through onRenderingReady,
        // which also calls the hook.
        actionMap.put("ResetTransform", fSvgCanvas.new ResetTransformAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                onRenderingReady();
            }
        });

        // Bindings are matched by the action name they point to, so every default key for these
        // actions is cleared whatever keystroke it used.
        Set<String> renames = Set.of("ZoomIn", "ZoomOut", "ResetTransform");
        for (KeyStroke key : inputMap.keys()) {
            if (renames.contains(inputMap.get(key)))
                inputMap.remove(key);
        }

        // Use ctrl variant of key combo
        Stream.of(
            KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, ctrl),
            KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.SHIFT_DOWN_MASK | ctrl),
            KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, ctrl),
            KeyStroke.getKeyStroke(KeyEvent.VK_ADD, ctrl)
        ).forEach(k -> inputMap.put(k, "ZoomIn"));

        Stream.of(
            KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ctrl),
            KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, ctrl)
        ).forEach(k -> inputMap.put(k, "ZoomOut"));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, ctrl), "ResetTransform");
    }

    // Fully-supported List<Node> from a NodeList.

    private static final class NodeListWrapper extends AbstractList<Node> implements RandomAccess {

        /**
         * The wrapped live DOM list; nothing is copied.
         */
        private final NodeList list;

        NodeListWrapper(NodeList l) {
            list = l;
        }

        /**
         * An out-of-range index gets null from NodeList.item instead of an exception.
         */
        public Node get(int index) {
            return (list.item(index));
        }

        public int size() {
            return (list.getLength());
        }
    }
}
