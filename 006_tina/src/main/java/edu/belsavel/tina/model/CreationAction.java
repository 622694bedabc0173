package edu.belsavel.tina.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.belsavel.tina.form.actions.AddChildAction;
import edu.belsavel.tina.form.actions.ChangeContextAction;
import edu.belsavel.tina.form.actions.InsertDocumentElement;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.actions.TinaActionPerformer;
import edu.belsavel.tina.util.TinaConstraintPriorities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

/**
 * Creates an element of type T and adds it to the container through a TinaActionPerformer. The
 * container can be set only once.
 */
public abstract class CreationAction<T extends TinaDocumentElement> implements TinaFactory<T> {

    private TinaDocumentElement fContainer = null;
    private final Class<T> typeThatIMake;
    private final String fName;
    private final Icon fIcon;
    private final String fToolTip;
    private boolean fIsEnabled = true;
    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    /**
     * Returns an ImmutableList containing the provided elements, in the order they are given.
     */
    public static List<CreationAction> listOf(CreationAction... actions) {
        // ImmutableList.copyOf rejects null elements.
        return ImmutableList.copyOf(Arrays.asList(actions));
    }

    public CreationAction(Class<T> typeThatIMake, String name, Icon icon, String toolTip) {
        this(typeThatIMake, null, name, icon, toolTip);
    }

    public CreationAction(Class<T> typeThatIMake, TinaDocumentElement container, String name, Icon icon, String toolTip) {
        fToolTip = toolTip;
        fName = name;
        fIcon = icon;
        this.typeThatIMake = typeThatIMake;
        fContainer = container;
    }

    /**
     * Finish the creation and add the new element as a child of the container.
     */
    public T performCreation(final TinaActionPerformer performer) {
        return performAddition(performer, new AdditionTemplate() {
            @Override
            public TinaAction makeTemplate(T child) {
                return new AddChildAction(getContainer(), child);
            }
        });
    }

    /**
     * Given a sibling and a relative location to position ourself to that sibling, perform creation on our container.
     * <p>
     * Fails if the sibling's parent is not this action's container.
     *
     * @param sibling  the element the new element is placed next to
     * @param location whether we're inserting after or before the prescribed sibling
     * @return the newly inserted element.
     */
    public T performInsertion(TinaDocumentElement sibling, InsertDocumentElement.Location location, final TinaActionPerformer performer) {
        Preconditions.checkNotNull(getContainer(), this + " does not have a container yet. Provide during construction or call setContainer.");
        // These are captured by the anonymous template below.
        final TinaDocumentElement iSibling = sibling;
        final InsertDocumentElement.Location iWhereToPut = location;
        String message = "Can't insert " + getCreatedClass().getSimpleName() + " into " + sibling.getParent() + " should be inserting into " + getContainer();
        // The sibling's parent must be the same object as the container, not just an equal one.
        Preconditions.checkArgument(getContainer() == sibling.getParent(), message);
        return performAddition(performer, new AdditionTemplate() {
            @Override
            public TinaAction makeTemplate(T child) {
                return InsertDocumentElement.relative(child, iSibling, iWhereToPut, true);
            }
        });
    }

    /**
     * Simply delegate to {@link #makeInstance()}.
     * <p>
     * Throws an IllegalStateException if no element was created or it has the wrong type.
     */
    T performCreation() {
        // When makeInstance returns null or the wrong type, this throws before any action is
        // performed.
        TinaDocumentElement te = makeInstance();
        if (te == null) {
            throw new IllegalStateException("Creation Action tried to create " + typeThatIMake + " but did not succeed, check the log for details.");
        }
        if (!typeThatIMake.isInstance(te)) {
            throw new IllegalStateException("Creation Action claims to create " + typeThatIMake + " but created " + te.getClass() + " probably a problem with constructor argument.");
        }
        return (T) te;
    }

    /**
     * Given the template of an action, complete the addition, return the element so added.
     */
    T onAddition(TinaActionPerformer performer, AdditionTemplate actionForAddedElement) {
        // The order is create, then add, then change context. The context moves only once the
        // element has been added.
        T element = performCreation();
        performer.performAction(actionForAddedElement.makeTemplate(element));
        updateContext(element, performer);
        return element;
    }

    private T performAddition(TinaActionPerformer performer, CreationAction<T>.AdditionTemplate template) {
        Preconditions.checkNotNull(getContainer(), this + " does not have a container yet. Provide during construction or call setContainer.");
        try {
            // Batch priorities stay off for the whole addition. The finally block turns them back
            // on even when creation throws, whatever their state was before the call.
            TinaConstraintPriorities.disableBatchPriorities();
            return onAddition(performer, template);
        } finally {
            TinaConstraintPriorities.enableBatchPriorities();
        }
    }

    /**
     * Update the context to show the newly created element, unless the element is embedded.
     */
    public void updateContext(T element, TinaActionPerformer performer) {
        // Embedded elements never move the context.
        if (!element.isEmbedded()) {
            performer.performAction(new ChangeContextAction(element, true));
        }
    }

    /**
     * Instantiate the legal type and constructor this CreationAction needs.
     */
    @Override
    public abstract T makeInstance();

    /**
     * Set the container; only allowed when none has been set yet.
     */
    public final void setContainer(TinaDocumentElement container) {
        // Any second call throws, even with the same container.
        if (getContainer() != null) {
            throw new IllegalStateException("Can't set the container on a creation action that already has a container. Had: " + getContainer() + " requested: " + container);
        }
        fContainer = container;
    }

    /**
     * The element in which new elements are created.
     */
    public TinaDocumentElement getContainer() {
        return fContainer;
    }

    @Override
    public String toString() {
        return "Action: '" + fName + "' on " + getContainer();
    }

    public Class<T> getCreatedClass() {
        return typeThatIMake;
    }

    public String getName() {
        return fName;
    }

    public String getToolTip() {
        return fToolTip;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public boolean isEnabled() {
        return fIsEnabled;
    }

    public void setEnabled(boolean enable) {
        boolean old = fIsEnabled;
        fIsEnabled = enable;
        // No event fires when the state does not change.
        fSupport.firePropertyChange("enabled", old, fIsEnabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fSupport.removePropertyChangeListener(listener);
    }

    /**
     * An inner class, so it shares T with the enclosing action.
     */
    protected abstract class AdditionTemplate {

        /**
         * How do we generate a template for adding a piece that has been built
         */
        public abstract TinaAction makeTemplate(T childThatWasBuilt);
    }
}
