/*
 * Holds a Coords value whose string form is parsed by stringToValue and produced by valueToString,
 * printing right ascension and declination at their own precisions (4 and 2 unless the constructor
 * is given others). A string is either a single coordinate text handed to Coords.valueOf or a
 * bracketed "[ra][dec]" pair that getParts splits, and a parse failure becomes a
 * BrokenLinkException naming UNPARSABLE_COORDINATES. getRa and getDec read the current string
 * value, preferring bracketed parts and otherwise formatting the parsed Coords.
 */
package edu.belsavel.tina.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.fields.CosiFieldDiagnosticText;
import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.util.coords.Coords;

public class CosiCoordinatesField extends TinaCosiField<Coords> {

    private int fDecPrecision = 2;
    private int fRaPrecision = 4;

    public CosiCoordinatesField(TinaDocumentElement container, String name, boolean required) {
        super(container, name, required);
        Cosi.completeInitialization(this, CosiCoordinatesField.class);
    }

    /**
     * The custom precisions are assigned before Cosi.completeInitialization, which both
     * constructors call last.
     */
    public CosiCoordinatesField(TinaDocumentElement container, String name, boolean required, int raPrecision, int decPrecision) {
        super(container, name, required);
        fRaPrecision = raPrecision;
        fDecPrecision = decPrecision;
        Cosi.completeInitialization(this, CosiCoordinatesField.class);
    }

    /**
     * Format the given String to conform with the coordinate format used by CosiCoordinatesField.
     */
    public static String formatRa(String ra) {
        if (ra == null || ra.isEmpty()) {
            return "";
        }
        // Input is lower-cased and a colon anywhere picks the colon style, otherwise the space
        // style; the other component is given as "0" so only this one matters. Null or empty input
        // returns "" without parsing.
        String lowerCaseRa = ra.toLowerCase();
        String formattedRa;
        if (lowerCaseRa.contains(":")) {
            formattedRa = Coords.valueOf(Coords.COLON_SEPARATOR_STYLE, lowerCaseRa, "0").raToString();
        } else {
            formattedRa = Coords.valueOf(Coords.SPACE_SEPARATOR_STYLE, lowerCaseRa, "0").raToString();
        }
        return formattedRa;
    }

    public static String formatDec(String dec) {
        if (dec == null || dec.isEmpty()) {
            return "";
        }
        String lowerCaseDec = dec.toLowerCase();
        String formattedDec;
        if (lowerCaseDec.contains(":")) {
            formattedDec = Coords.valueOf(Coords.COLON_SEPARATOR_STYLE, "0", lowerCaseDec).decToString();
        } else {
            formattedDec = Coords.valueOf(Coords.SPACE_SEPARATOR_STYLE, "0", lowerCaseDec).decToString();
        }
        return formattedDec;
    }

    /**
     * Recompute the string value once a broken link has been resolved.
     */
    @Override
    protected boolean shouldComputeStringValueAfterBrokenLinkResolved() {
        return true;
    }

    /**
     * Split the whole into two strings of [&lt;ra&gt;][&lt;dec&gt;]. [ra][dec] will result in {&lt;ra&gt;,&lt;dec&gt;}, [][dec] will result in {"",&lt;dec&gt;},
     * [ra][] will result in {&lt;ra&gt;,""}, [] will result in {"",""}. A value without brackets results in an empty array.
     */
    private String[] getParts(String value) {
        int numberOfSquareBracketContainingSubstrings = 2;
        if (!value.contains("[")) {
            return new String[0];
        } else {
            // Splitting on either bracket leaves empty pieces around "][" and Java drops trailing
            // empty pieces: "[12 00 00][+30 00 00]" gives {"", "12 00 00", "", "+30 00 00"}, so
            // the parts sit at indexes 1 and 3, while "[ra][]" gives {"", "ra"} and takes the
            // length-2 branch.
            String[] split = value.split("[\\[\\]]");
            if (split.length <= 1) {
                split = new String[numberOfSquareBracketContainingSubstrings];
                split[0] = "";
                split[1] = "";
                return split;
            } else if (split.length == numberOfSquareBracketContainingSubstrings) {
                if (value.contains("[][")) {
                    split = new String[]{"", split[1]};
                } else {
                    split = new String[]{split[1], ""};
                }
                return split;
            } else {
                return new String[]{split[1], split[3]};
            }
        }

    }

    public static String convertArbitraryRaDecStringsToString(String ra, String dec) {
        return "[" + ra + "][" + dec + "]";
    }

    public String getRa() {
        String[] split = getParts(getValueAsString());
        // Without brackets, the value is formatted from the parsed Coords at fRaPrecision; if
        // nothing parsed, the raw string is returned as it is.
        if (split.length == 0 && get() != null) {
            return get().raToString(fRaPrecision);
        } else if (split.length == 0 && get() == null) {
            return getValueAsString();
        } else if (split.length >= 1) {
            return split[0];
        } else {
            return "";
        }
    }

    public String getDec() {
        String[] split = getParts(getValueAsString());
        // With no brackets and no parsed Coords, getDec returns "" rather than the raw string.
        if (split.length == 0 && get() != null) {
            return get().decToString(fDecPrecision);
        } else if (split.length >= 2) {
            return split[1];
        } else {
            return "";
        }
    }

    @Override
    protected Coords stringToValue(String value) throws BrokenLinkException {
        try {
            // Null or empty input goes through the same NumberFormatException as a bad parse, so
            // it too ends as a BrokenLinkException.
            if ((value == null) || value.isEmpty()) {
                throw new NumberFormatException();
            }

            String[] tokens = getParts(value);

            if (tokens.length == 0) {
                Coords coords = Coords.valueOf(value);
                return coords;
            }

            if (tokens.length < 2) {
                throw new NumberFormatException();
            }

            String rastring = tokens[0];
            String decstring = tokens[1];
            // Bracketed parts are parsed with the space separator style.
            Coords coords = Coords.valueOf(Coords.SeparatorStyle.SPACE, rastring, decstring);
            return coords;

        } catch (NumberFormatException ex) {
            // Only NumberFormatException is converted here; the offending string is passed as the
            // diagnostic argument.
            throw makeBrokenLinkException(CosiFieldDiagnosticText.UNPARSABLE_COORDINATES, new Object[]{value});
        }

    }

    @Override
    protected String valueToString(Coords value) {
        // A null Coords maps to ""; otherwise both components are formatted at this field's
        // precisions before being joined.
        return (value == null)
                ? ""
                : Coords.convertProperRaDecStringsToString(value.raToString(fRaPrecision), value.decToString(fDecPrecision));
    }

}
