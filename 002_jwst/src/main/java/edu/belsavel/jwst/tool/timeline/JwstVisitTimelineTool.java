/*
 * Provides the "Timeline" tool, a split pane with a VisitTimelineView above a bottom bar that
 * holds a help key, a usage hint and the option controls. The controls feed display state in three
 * ways. Unit radio buttons write fUnits, which cosiChangeUnits passes to the view as scale units.
 * The zoom spinner calls fView.updateZoom directly. The detail buttons step fDetailLevel between 1
 * and 3 and push it into the model. When the context changes and the tool is active, updateView
 * collects JwstVisit elements from the current selection and their children and gives them to
 * VisitTimelineModel. That model was built with fView::updateModel, which is how its changes reach
 * the view.
 */
package edu.belsavel.jwst.tool.timeline;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiBoolean;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.help.ToolHelpInfo;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaContextListener;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;

public class JwstVisitTimelineTool extends AbstractTinaToolController implements TinaContextListener {
    /** Lowest valid detail level. */
    private static final int MIN_DETAIL = 1;

    /** Highest valid detail level. */
    private static final int MAX_DETAIL = 3;

    /**
     * Appended to the key label as an info marker next to its registered help topic.
     */
    private static final String CIRCLED_LETTER_I = "\u24d8";

    /** Main TimelineTool View */
    private final VisitTimelineView fView = new VisitTimelineView();

    /** Model used by the view to draw all timeline information for a visit. */
    private final VisitTimelineModel fModel = new VisitTimelineModel(MIN_DETAIL, fView::updateModel);

    /** The entire UI of the tool, including the custom View and a group of extra options. */
    private final JComponent fToolUI;

    private final JPanel fControlPane = new JPanel();

    /**
     * The selected time units, starting at SECONDS to match the preselected radio button. Only the
     * radio buttons write it, and cosiChangeUnits reads it.
     */
    private final CosiObject<Units> fUnits = new CosiObject<>(Units.SECONDS);

    /** The current level of detail. */
    private int fDetailLevel = MIN_DETAIL;

    /**
     * True from activate until deactivate; updateView leaves the model untouched while it is
     * false.
     */
    private final CosiBoolean isActive = CosiBoolean.make(false);

    public JwstVisitTimelineTool() {
        fControlPane.setLayout(new FlowLayout());

        fToolName = "Timeline";
        fToolShortName = "VisitTimelines";
        fToolTipText = "Timeline visualization of telescope activities";
        try {
            // getResource returns null when the image is missing, and ImageIcon then throws; the
            // exception is printed and fToolIcon stays unset.
            fToolIcon = new ImageIcon(getClass().getResource("/resources/images/VisitTimeLineIcon.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        
        JLabel key = new JLabel("Timeline Key " + CIRCLED_LETTER_I);
        // Clicking or hovering the key label leads to the graphical timeline help topic.
        TinaFormBuilder.registerHelpTopic(key, ToolHelpInfo.GRAPHICAL_TIMELINE);
        JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 2));
        keyPanel.add(key);

        JPanel hintPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 2));
        hintPanel.add(new JLabel("<html>Left click to expand elements<br/>Right click to close elements</html>"));

        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 2));
        optionsPanel.add(createUnitsOptions());
        optionsPanel.add(createZoomBox());
        optionsPanel.add(createDetailButtons());

        JPanel bottomPanel = new JPanel(new BorderLayout(10, 0));
        bottomPanel.add(keyPanel, BorderLayout.WEST);
        bottomPanel.add(hintPanel, BorderLayout.CENTER);
        bottomPanel.add(optionsPanel, BorderLayout.EAST);

        // Put the Timeline view into a JSplitPane with the options below it.
        fToolUI = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fView, bottomPanel);
        ((JSplitPane)fToolUI).setResizeWeight(1.0);

        // Keep help tips visible for a long time before they are dismissed
        ToolTipManager.sharedInstance().setDismissDelay(300000);

        // Runs after all fields and the UI are built, so everything the annotated methods read
        // already exists.
        Cosi.completeInitialization(this, JwstVisitTimelineTool.class);
    }

    private JComponent createUnitsOptions() {
        final ButtonGroup group = new ButtonGroup();
        JPanel fUnitOptions = new JPanel();
        fUnitOptions.setBorder(new EtchedBorder());
        // One radio button per Units constant, in declaration order; the ButtonGroup makes them
        // mutually exclusive.
        Arrays.stream(Units.values()).forEach(units -> {
            JRadioButton fUnitButton = new JRadioButton(units.toString());
            if (Units.SECONDS == units) {
                fUnitButton.setSelected(true);
            }
            fUnitButton.addActionListener(e -> {
                fUnits.set(units);
            });
            group.add(fUnitButton);
            fUnitOptions.add(fUnitButton);
        });
        return fUnitOptions;
    }

    private JComponent createZoomBox() {
        JLabel title = new JLabel("Zoom: ");
        title.setForeground(Color.black);
        // Starts at 1.0 and ranges from 0.5 to 10.0 in steps of 0.5. Because the text field is not
        // editable, values change only through the arrows and stay on the 0.5 grid, for example
        // 1.0 → 1.5 → 2.0.
        SpinnerNumberModel model = new SpinnerNumberModel(1.0, 0.5, 10.0, 0.5);
        JSpinner spinZoom = new JSpinner(model);
        JSpinner.NumberEditor editSpinZoom = new JSpinner.NumberEditor(spinZoom, "#0.0");
        editSpinZoom.getTextField().setEditable(false);
        spinZoom.setEditor(editSpinZoom);
        spinZoom.addChangeListener(e -> {
            System.out.format("Event: %s%n", e);
            // A SpinnerNumberModel built from double arguments holds Double values, which the cast
            // depends on.
            fView.updateZoom((Double) spinZoom.getValue());
        });

        final JPanel panel = new JPanel();
        panel.add(title);
        panel.add(spinZoom);
        return panel;
    }

    private JComponent createDetailButtons() {
        JButton decreaseDetail = new JButton("Less Detail");
        JButton increaseDetail = new JButton("More Detail");
        decreaseDetail.addActionListener(e -> {
            // The level is clamped at MIN_DETAIL. For example, from 2 a click gives 1 and disables
            // "Less Detail". Any step down leaves room to go up, so "More Detail" is always
            // re-enabled.
            fDetailLevel = Math.max(MIN_DETAIL, fDetailLevel - 1);
            fModel.setDetailLevel(fDetailLevel);

            // Enable/disable the buttons.
            if (fDetailLevel == MIN_DETAIL) {
                decreaseDetail.setEnabled(false);
            }
            increaseDetail.setEnabled(true);
        });
        increaseDetail.addActionListener(e -> {
            // This mirrors the decrease handler: from 2 a click gives 3, "More Detail" is disabled
            // and "Less Detail" is re-enabled.
            fDetailLevel = Math.min(MAX_DETAIL, fDetailLevel + 1);
            fModel.setDetailLevel(fDetailLevel);

            // Enable/disable the buttons.
            if (fDetailLevel == MAX_DETAIL) {
                increaseDetail.setEnabled(false);
            }
            decreaseDetail.setEnabled(true);
        });
        // Sets the starting button state; fDetailLevel begins at MIN_DETAIL, so "Less Detail"
        // starts disabled and "More Detail" starts enabled.
        if (fDetailLevel == MAX_DETAIL) {
            increaseDetail.setEnabled(false);
        }
        if (fDetailLevel == MIN_DETAIL) {
            decreaseDetail.setEnabled(false);
        }
        JPanel detailButtons = new JPanel();
        detailButtons.setLayout(new BoxLayout(detailButtons, BoxLayout.LINE_AXIS));
        detailButtons.add(decreaseDetail);
        detailButtons.add(increaseDetail);
        return detailButtons;
    }

    @Override
    public void activate() {
        super.activate();
        // The flag is raised after the superclass has activated.
        isActive.set(true);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        isActive.set(false);
    }

    @Override
    public boolean isDocumentTypeSupported(List<String> list) {
        // Requires both the superclass check and the JWST observatory name in the list.
        return super.isDocumentTypeSupported(list) && list.contains(TinaDocument.ObservatoryName.JWST.name());
    }

    @Override
    public JComponent getNewView(int i) {
        // The same component is returned for every index; a Swing component has only one parent at
        // a time.
        return fToolUI;
    }

    @Override
    public void contextChanged(Set<TinaDocumentElement> n, Set<TinaDocumentElement> f) {
        // Any change to the set of document elements can affect the current
        // selection, hence the update on all changes.
        updateView();
    }

    @CosiConstraint
    private void cosiChangeUnits() {
        // A null unit falls back to SECONDS.
        fView.setScaleUnits(Optional.ofNullable(fUnits.get()).orElse(Units.SECONDS));
    }

    @CosiConstraint
    private void updateView() {
        if (isActive.get()) {
            // Each selected element is kept if it is itself a visit, and its JwstVisit children
            // are added. For example, selecting observation O with visits V1 and V2, plus V1
            // itself, gives the stream O, V1, V2, V1. Filtering yields V1, V2, V1, and distinct
            // reduces this to [V1, V2], keeping first-occurrence order.
            fModel.updateSelection(fContext.getCurrentDocumentElements().stream()
                    .flatMap(e -> Stream.concat(Stream.of(e), e.getChildren(JwstVisit.class).stream()))
                    .sequential().filter(JwstVisit.class::isInstance).map(JwstVisit.class::cast).distinct()
                    .collect(Collectors.toList()));
        }
    }

    /**
     * The display text of each constant labels its radio button through toString.
     */
    enum Units {
        SECONDS("Seconds"), MINUTES("Minutes");

        private final String fPrintable;

        Units(String printable) {
            fPrintable = printable;
        }

        @Override
        public String toString() {
            return fPrintable;
        }
    }
}
