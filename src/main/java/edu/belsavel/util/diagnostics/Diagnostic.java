package edu.belsavel.util.diagnostics;

/**
 * A problem asserted on an object: its text, a longer explanation and a severity, from the source
 * that found it.
 */
public class Diagnostic {

    protected Object fSource;
    protected int fSeverity;
    protected String fText;
    protected String fExplanation;

    public Diagnostic(Object iSource, int iSeverity, String iText, String iExplanation) {
        fSource = iSource;
        fSeverity = iSeverity;
        fText = iText;
        fExplanation = iExplanation;
    }

    public Object getSource() {
        return fSource;
    }

    public int getSeverity() {
        return fSeverity;
    }

    public String getText() {
        return fText;
    }

    /**
     * The explanation, or the text when no explanation was given.
     */
    public String getExplanation() {
        return fExplanation == null ? fText : fExplanation;
    }

    public String toString() {
        return fText;
    }
}
