/*
 * Builds a Swing window where the user picks values for HST exposure attributes from editable
 * dropdowns and sees what the shared HstExposureConstraintContext infers from them. The
 * constructor lays out an availability chooser, an instrument row, then one row or grid for each
 * attribute in ATTRIBUTE_LIST, registering each combo box in fChoosers or fSubchoosers under the
 * attribute name (plus an index for map attributes). Every selection runs updateExpContext, which
 * reads all choosers into a map, hands it to the context, refills the dropdowns with listeners
 * detached, then reattaches them and shows any errors. Each "List Illegal" button opens an
 * IllegalTable of that attribute's inference results.
 */
package edu.belsavel.ocm.hst.test;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.InferenceResults;
import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.ocm.hst.HstExposureConstraintContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class HstOcmTestGui extends JFrame
{

    /**
     * Placeholder entry meaning "no value"; updateExpContext and updateMapChooser compare it with
     * ==, which matches the object the choosers themselves added, while other checks use equals.
     */
    public static String BLANK = "<BLANK>".intern();
    /**
     * Number of chooser/subchooser pairs shown for each map attribute; getMapAttributeGuiSize
     * picks among these three.
     */
    public static int SPEC_EL_ITEMS = 2;
    public static int SPEC_REQ_ITEMS = 4;
    public static int OP_PARAM_ITEMS = 4;

    /**
     * Singleton constraint manager that the exposure context is built on.
     */
    private HstConstraintManager fOcm = HstConstraintManager.getInstance();
    private HstExposureConstraintContext fExpContext;

    // Attribute => Chooser dropdown component (map)
    private HashMap fChoosers = new HashMap();
    
    // Attribute => Subchooser dropdown component (map)
    // only used for map attributes
    private HashMap fSubchoosers = new HashMap();
    
    // List Illegal ___ button -> Attribute (map)
    private HashMap fIllegals = new HashMap();
    
    private JComboBox fAvailabilityChooser = new JComboBox();
    private JLabel fAvailabilityLabel = new JLabel("Availability:");
    private JPanel fAvailabilityPanel = new JPanel();
    
    /**
     * Maps the clicked button back to its attribute through fIllegals and opens a table of that
     * attribute's illegal values.
     */
    private ActionListener fIllegalsListener = new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
            String lAttrib = (String)fIllegals.get(e.getSource());
            popupIllegals(fExpContext.getInferenceResults(lAttrib));
        }
    };
    
    /**
     * Only SELECTED events trigger an update, so the DESELECTED event that accompanies each change
     * does not cause a second one.
     */
    private ItemListener fComboListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED)
                updateExpContext();
        }
    };

    /**
     * One static constraints object is reused for every add; this works because GridBagLayout
     * keeps its own copy when a component is added, so all fields are set before the add.
     */
    static class GridBagAdder
    {
        static GridBagConstraints CONS = new GridBagConstraints();
        
        public static void add(Container lCont, Component lComp, int x, int y, int width, int height)
        {
            CONS.gridx = x;
            CONS.gridy = y;
            CONS.gridwidth = width;
            CONS.gridheight = height;
            CONS.weightx = 0.0;
            CONS.weighty = 0.0;
            CONS.fill = GridBagConstraints.HORIZONTAL;
            CONS.anchor = GridBagConstraints.CENTER;
            // do this last
            lCont.add(lComp, CONS);
        }
    }
    
    public HstOcmTestGui()
        throws Exception
    {
        super("HST OCM Test GUI (XML)");
        
        // Closing this window ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // create a new context to work in
        fExpContext = new HstExposureConstraintContext(fOcm);

        fAvailabilityPanel.add(fAvailabilityLabel);
        fAvailabilityPanel.add(fAvailabilityChooser);
        fAvailabilityChooser.addItem("SUPPORTED");
        fAvailabilityChooser.addItem("AVAILABLE");
        fAvailabilityChooser.addItem("RESTRICTED");

        // switch to GridBagLayout        
        getContentPane().setLayout(new GridBagLayout());
        int x = 0;
        int y = 0;
        // Row 0 holds availability and row 1 the instrument; every panel spans three columns.
        GridBagAdder.add(getContentPane(), fAvailabilityPanel, x, y, 3, 1);
        y++;
        // create instrument Gui
        JPanel lInstrPanel = createAttributeGuiElements(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE);
        GridBagAdder.add(getContentPane(), lInstrPanel, x, y, 3, 1);
        y++;
        // create all of the Guis
        for (int i = 0; i < HstExposureConstraintContext.ATTRIBUTE_LIST.length; i++) {
            int lSize = 1;
            JPanel lPanel = null;
            String lAttrib = HstExposureConstraintContext.ATTRIBUTE_LIST[i];
            if (HstExposureConstraintContext.isMapAttribute(lAttrib)) {
                lPanel = createMapAttributeGuiElements(lAttrib);
                // A map attribute's panel needs size / 2 + 1 rows, matching its GridLayout; with
                // SPEC_REQ_ITEMS = 4 that is 3 rows, so y advances by 3.
                lSize = getMapAttributeGuiSize(lAttrib) / 2 + 1;
            }
            else
                lPanel = createAttributeGuiElements(lAttrib);
            GridBagAdder.add(getContentPane(), lPanel, x, y, 3, lSize);
            y += lSize;
        }

        // do the default update
        updateExpContext();

        // The first update has already filled the choosers, so pack sizes them with their items in
        // place.
        pack();
        setVisible(true);
    }
    
    /**
     * Listeners are first attached here, at the end of the constructor's updateExpContext call,
     * and reattached after every refill.
     */
    private void addItemListeners()
    {
        fAvailabilityChooser.addItemListener(fComboListener);
        Iterator lIter = fChoosers.values().iterator();
        while (lIter.hasNext())
            ((JComboBox)lIter.next()).addItemListener(fComboListener);
        lIter = fSubchoosers.values().iterator();
        while (lIter.hasNext())
            ((JComboBox)lIter.next()).addItemListener(fComboListener);
    }
    
    /**
     * Refilling a combo box with removeAllItems, addItem and setSelectedItem fires selection
     * events; detaching first keeps those from re-entering updateExpContext.
     */
    private void removeItemListeners()
    {
        fAvailabilityChooser.removeItemListener(fComboListener);
        Iterator lIter = fChoosers.values().iterator();
        while (lIter.hasNext())
            ((JComboBox)lIter.next()).removeItemListener(fComboListener);
        lIter = fSubchoosers.values().iterator();
        while (lIter.hasNext())
            ((JComboBox)lIter.next()).removeItemListener(fComboListener);
    }

    
    // helper method to make all of the gui components related to an attribute
    private JPanel createAttributeGuiElements(String iAttrib)
    {
        // create the components
        JPanel lPanel = new JPanel();
        JLabel lLabel = new JLabel(iAttrib + ":");
        JComboBox lChooser = new JComboBox();
        lChooser.setEditable(true);
        // Keyed by the plain attribute name, which getStringSelection and updateChooser look up;
        // editable so the user can type a value not in the list.
        fChoosers.put(iAttrib, lChooser);
        JButton lIllegals = new JButton("List Illegal " + iAttrib + "s");
        // Buttons are the keys here because fIllegalsListener only has the event source to go on.
        fIllegals.put(lIllegals, iAttrib);
        
        // add them to the panel
        lPanel.add(lLabel);
        lPanel.add(lChooser);
        lIllegals.addActionListener(fIllegalsListener);
        lPanel.add(lIllegals);
        return lPanel;
    }

    /**
     * Matches the context's attribute constants by reference; any map attribute other than
     * spectral elements and exposure SRs gets OP_PARAM_ITEMS.
     */
    private int getMapAttributeGuiSize(String iAttrib)
    {
        int lSize;
        if (iAttrib == HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE)
            lSize = SPEC_EL_ITEMS;
        else if (iAttrib == HstExposureConstraintContext.EXP_SR_ATTRIBUTE)
            lSize = SPEC_REQ_ITEMS;
        else
            lSize = OP_PARAM_ITEMS;
        return lSize;
    }
    
    // helper method to create components for attributes stored in maps (SRs, OPs, SEs)
    private JPanel createMapAttributeGuiElements(String iAttrib)
    {
        JPanel lPanel = new JPanel();
        JLabel lLabel = new JLabel(iAttrib + "s:");
        int lSize = getMapAttributeGuiSize(iAttrib);
        // Two columns and size / 2 + 1 rows give room for the label, size subpanels and the
        // button: for 2 pairs that is 2 rows × 2 = 4 cells, for 4 pairs 3 rows × 2 = 6 cells.
        lPanel.setLayout(new GridLayout(lSize / 2 + 1, 2));
        lPanel.add(lLabel);
        for (int i = 0; i < lSize; i++) {
            JPanel lSubpanel = createMapAttributeSubpanel(iAttrib, i);
            lPanel.add(lSubpanel);
        }
        JButton lIllegals = new JButton("List Illegal " + iAttrib + "s");
        fIllegals.put(lIllegals, iAttrib);
        lIllegals.addActionListener(fIllegalsListener);
        lPanel.add(lIllegals);
        return lPanel;
    }
        
    private JPanel createMapAttributeSubpanel(String iAttrib, int i)
    {
        JPanel lPanel = new JPanel();
        JComboBox lChooser = new JComboBox();
        lChooser.setEditable(true);
        // Keys join the attribute name with the index 0, 1, …; updateMapChooser and
        // getMapSelection walk the index up from 0 until a lookup returns null.
        fChoosers.put(iAttrib + i, lChooser);
        JComboBox lSubChooser = new JComboBox();
        lSubChooser.setEditable(true);
        fSubchoosers.put(iAttrib + i, lSubChooser);
        lPanel.add(lChooser);
        lPanel.add(lSubChooser);
        return lPanel;
    }
    
    private void popupIllegals(InferenceResults iInferred)
    {
        // Constructing the IllegalTable is enough, since its constructor sizes and shows the
        // frame.
        IllegalTable lTable = new IllegalTable(iInferred);
    }

    /**
     * Joins each error with a newline into a non-modal dialog, and shows nothing when the set is
     * empty; as it runs after every update, a fresh dialog appears on each change while errors
     * remain.
     */
    private void popupErrors(HstExposureConstraintContext iContext)
    {
        HashSet lErrors = iContext.getErrors();
        if (!lErrors.isEmpty()) {
            String lText = "";
            Iterator lIter = lErrors.iterator();
            while (lIter.hasNext()) {
                String lError = (String)lIter.next();
                lText += lError;
                lText += "\n";
            }
            JDialog lDialog = new JDialog();
            lDialog.getContentPane().add(new JTextArea(lText));
            lDialog.setTitle("ERRORS");
            lDialog.setSize(500, 200);
            lDialog.setModal(false);
            lDialog.setVisible(true);
        }
    }
    
    /**
     * Map attributes are stored under name plus index, so they go through the two-argument
     * overload directly.
     */
    private void updateChooser(String iAttrib)
    {
        JComboBox lChooser = (JComboBox)fChoosers.get(iAttrib);
        updateChooser(iAttrib, lChooser);
    }
    
    // refill the chooser for attribute iAttrib with its current value and the possible values
    private void updateChooser(String iAttrib, JComboBox iChooser)
    {
        // The selection is read before removeAllItems clears it; the rebuilt list is BLANK, then
        // the kept value if not BLANK, then the candidates minus that value, e.g. kept "X" with
        // candidates {X, Y} gives BLANK, X, Y with X selected.
        String lValue = (String)iChooser.getSelectedItem();
        iChooser.removeAllItems();
        iChooser.addItem(BLANK);
        if (lValue == null)
            iChooser.setSelectedItem(BLANK);
        else {
            if (!lValue.equals(BLANK))
                iChooser.addItem(lValue);
            iChooser.setSelectedItem(lValue);
        }
        
        // get a set of inferred elements
        HashSet lValues;
        
        
    	// The instrument list always comes from the legal element names, while other non-config
    	// attributes show only what the context infers from the current selections.
    	if (iAttrib == HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE)
        {
        	lValues = fExpContext.getLegalElementNames(iAttrib); 
        }
        // configs fall back to the legal element names when nothing is inferred
        else if (iAttrib == HstExposureConstraintContext.CONFIG_ATTRIBUTE)
        {
        	{
            	lValues = fExpContext.getInferredElements(iAttrib);
	        	if (lValues == null) {
	        		lValues = fExpContext.getLegalElementNames(iAttrib);
	        	}
        	}
        }
        else
            lValues = fExpContext.getInferredElements(iAttrib);
        Iterator lIter = lValues.iterator();
        while (lIter.hasNext()) {
            String lNext = (String)lIter.next();
            // Trace output appears only when the ocm.debug system property is exactly "yes".
            if (System.getProperty("ocm.debug", "").equals("yes"))
                System.out.println("Adding to " + iAttrib + " Chooser: " + lNext);
            if (!lNext.equals(lValue))
                iChooser.addItem(lNext);
        }
    }
    
    /**
     * The main chooser at each index is refilled only while it is empty or BLANK, so a chosen key
     * keeps its list, but its subchooser is always refilled for the current choice.
     */
    private void updateMapChooser(String iAttrib)
    {
        int i = 0;
        boolean lDone = false;
        // cycle through, setting up each 
        while (!lDone) {
            // A null lookup means the index has passed the last pair created for this attribute.
            JComboBox lCurrChooser = (JComboBox)fChoosers.get(iAttrib + i);
            if (lCurrChooser == null) {
                lDone = true;
                continue;
            }
            String lChoice = (String)lCurrChooser.getSelectedItem();
            if ((lChoice == null) || (lChoice == BLANK)) {
                updateChooser(iAttrib, lCurrChooser);
            }
            updateSubchooser(iAttrib, lChoice, i);
            i++;
        }
    }
    
    /**
     * The subchooser is rebuilt with the previous value first, then BLANK, then the legal
     * sub-values for iValue; e.g. previous "A" with legal {A, B} gives A, BLANK, B with A
     * selected, and no previous value gives just BLANK plus the legal values.
     */
    private void updateSubchooser(String iAttrib, String iValue, int iWhich)
    {
        if (System.getProperty("ocm.debug", "").equals("yes"))
            System.out.println("Updating for " + iAttrib + " = " + iValue);
        JComboBox lSubchooser = (JComboBox)fSubchoosers.get(iAttrib + iWhich);
        String lValue = (String)lSubchooser.getSelectedItem();
        lSubchooser.removeAllItems();
        if (lValue == null) {
            lSubchooser.addItem(BLANK);
            lSubchooser.setSelectedItem(BLANK);
        }
        if (lValue != null) {
            lSubchooser.addItem(lValue);
            if (!lValue.equals(BLANK))
                lSubchooser.addItem(BLANK);
            lSubchooser.setSelectedItem(lValue);
        }
        // Candidates come from the sub-result for the main chooser's current choice, which may
        // itself be null or BLANK.
        HashSet lValues = fExpContext.getInferenceResults(iAttrib).getLegalSubInferenceResult(iValue).getLegalValues();
        Iterator lIter = lValues.iterator();
        while (lIter.hasNext()) {
            String lNext = (String)lIter.next();
            if (System.getProperty("ocm.debug", "").equals("yes"))
                System.out.println("Adding to " + iAttrib + "=" + iValue + " Chooser: " + lNext);
            if (!lNext.equals(lValue))
                lSubchooser.addItem(lNext);
        }
    }

    private String getStringSelection(String iAttrib)
    {
        // Returns null when nothing is selected; callers treat that like BLANK.
        return (String)((JComboBox)fChoosers.get(iAttrib)).getSelectedItem();
    }
    
    /**
     * Returns an empty map, never null, when no pair is filled; duplicate main choices for
     * non-spectral attributes overwrite earlier pairs, as the choice is the key.
     */
    private HashMap getMapSelection(String iAttrib)
    {
        HashMap lResults = new HashMap();
        int i = 0;
        JComboBox lChooser = (JComboBox)fChoosers.get(iAttrib + i);
        while (lChooser != null) {
            String lChoice = (String)lChooser.getSelectedItem();
            if ((lChoice != null) && (!lChoice.equals(BLANK))) {
                // add it to the map
                if (iAttrib != HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE) {
                    JComboBox lSubchooser = (JComboBox)fSubchoosers.get(iAttrib + i);
                    String lSubchoice = (String)lSubchooser.getSelectedItem();
                    if (BLANK.equals(lSubchoice))
                        lSubchoice = null;
                    lResults.put(lChoice, lSubchoice);
                }
                else
                    lResults.put(new Integer(i + 1), lChoice);
            }
            i++;
            lChooser = (JComboBox)fChoosers.get(iAttrib + i);
        }
        return lResults;
    }
    
    /**
     * Runs once from the constructor and then on every selection; the context must be updated
     * before the choosers are refilled, as the refill reads the context's new inferences.
     */
    private void updateExpContext()
    {
        // set the availability in the context
        fExpContext.setAvailability(new Availability(fAvailabilityChooser.getSelectedIndex()));
        
        // build the map
        HashMap lAttribValues = new HashMap(16);
        String lInstr = getStringSelection(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE);
        String lConfig = getStringSelection(HstExposureConstraintContext.CONFIG_ATTRIBUTE);
        String lCoron = getStringSelection(HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE);
        String lSciMode = getStringSelection(HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE);
        String lMode = getStringSelection(HstExposureConstraintContext.MODE_ATTRIBUTE);
        String lAperture = getStringSelection(HstExposureConstraintContext.APERTURE_ATTRIBUTE);
        String lCalibTarg = getStringSelection(HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE);
        String lExpTime = getStringSelection(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE);
        String lWavelength = getStringSelection(HstExposureConstraintContext.WAVELENGTH_ATTRIBUTE);
        HashMap lSpecEls = getMapSelection(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE);
        HashMap lOpParams = getMapSelection(HstExposureConstraintContext.OP_PARAM_ATTRIBUTE);
        HashMap lSRs = getMapSelection(HstExposureConstraintContext.EXP_SR_ATTRIBUTE);
        if (System.getProperty("ocm.debug", "").equals("yes"))
            System.out.println("Here are the items selected:\n    " + lInstr + " " + lConfig + 
                " " + lCoron + " " + lSciMode + " " + lMode + " " + lAperture + " " + lCalibTarg
                + " " + lSpecEls + " " + lExpTime + " " + lWavelength + " " + lOpParams + " " + lSRs);
        // Unset single-valued attributes are left out of the map, while the three map attributes
        // are always included, even when empty.
        if ((lInstr != null) && (lInstr != BLANK))
            lAttribValues.put(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, lInstr);
        if ((lConfig != null) && (lConfig != BLANK))
            lAttribValues.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, lConfig);
        if ((lCoron != null) && (lCoron != BLANK))
            lAttribValues.put(HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE, lCoron);
        if ((lSciMode != null) && (lSciMode != BLANK))
            lAttribValues.put(HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE, lSciMode);
        if ((lMode != null) && (lMode != BLANK))
            lAttribValues.put(HstExposureConstraintContext.MODE_ATTRIBUTE, lMode);
        if ((lAperture != null) && (lAperture != BLANK))
            lAttribValues.put(HstExposureConstraintContext.APERTURE_ATTRIBUTE, lAperture);
        if ((lCalibTarg != null) && (lCalibTarg != BLANK))
            lAttribValues.put(HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE, lCalibTarg);
        if ((lExpTime != null) && (lExpTime != BLANK))
            lAttribValues.put(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE, lExpTime);
        if ((lWavelength != null) && (lWavelength != BLANK))
            lAttribValues.put(HstExposureConstraintContext.WAVELENGTH_ATTRIBUTE, lWavelength);
        if (lSpecEls != null)
            lAttribValues.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, lSpecEls);
        if (lOpParams != null)
            lAttribValues.put(HstExposureConstraintContext.OP_PARAM_ATTRIBUTE, lOpParams);
        if (lSRs != null)
            lAttribValues.put(HstExposureConstraintContext.EXP_SR_ATTRIBUTE, lSRs);

        // The refill below replaces every chooser's items, so listeners are detached first and
        // restored only after the last chooser is done.
        fExpContext.setSelf(lAttribValues);
        removeItemListeners();
        updateChooser(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.CONFIG_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.MODE_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.APERTURE_ATTRIBUTE);
        updateMapChooser(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.CALIB_TARG_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.EXP_TIME_ATTRIBUTE);
        updateChooser(HstExposureConstraintContext.WAVELENGTH_ATTRIBUTE);
        updateMapChooser(HstExposureConstraintContext.OP_PARAM_ATTRIBUTE);
        updateMapChooser(HstExposureConstraintContext.EXP_SR_ATTRIBUTE);
        addItemListeners();

        // Errors are shown after listeners are back, using the context state just computed.
        popupErrors(fExpContext);
    }

    /**
     * The constructor builds, fills and shows the window; the program keeps running until that
     * window is closed.
     */
    public static void main(String[] args)
        throws Exception
    {
        // debug output is printed only when ocm.debug is "yes"
        System.setProperty("ocm.debug", "");
        // The property is cleared just above, so any ocm.debug value set at launch is overridden
        // and debug output stays off.
        System.out.println("Debug Output (ocm.debug) = " + System.getProperty("ocm.debug", ""));
        HstOcmTestGui gui = new HstOcmTestGui();
    }
}
