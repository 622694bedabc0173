package edu.belsavel.tina.model;

import edu.belsavel.tina.form.FormModel;
import edu.belsavel.tina.lap.LimitedAccessParametersManager;
import edu.belsavel.tina.table.TableRow;
import edu.belsavel.tina.tree.TinaTreeRules;
import edu.belsavel.utilities.PropertyChangeDispatcher;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;
import edu.belsavel.utilities.diagnostics.Severity;
import edu.belsavel.utilities.differences.Diffable;
import edu.belsavel.utilities.differences.DifferenceReporter;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

/**
 * Every node in a document tree implements this, so it brings together tree, table, form,
 * diagnostic, diff and XML binding roles.
 */
public interface TinaDocumentElement extends Cloneable, TableRow, TinaCSHelp, JdomBinding, Comparable<TinaDocumentElement>, PropertyChangeDispatcher,
                                      Serializable, Diagnosable, DiagnosticSource, DifferenceReporter, FormModel, Diffable {

	/**
	 * Filters used when walking children: includes decides whether an element is returned,
	 * searchBeneath decides whether its descendants are visited.
	 */
	enum Visibility {
		ALL {
			@Override
			public boolean includes(TinaDocumentElement element) {
				return true;
			}
		},
		ACTIVE {
			@Override
			public boolean includes(TinaDocumentElement element) {
				return element.isActive();
			}
		},
		INACTIVE {
			@Override
			public boolean includes(TinaDocumentElement element) {
				return !element.isActive();
			}

			// Without this override the default would return !isActive, so the walk would stop at
			// every active element and miss inactive elements beneath active parents.
			@Override
			public boolean searchBeneath(TinaDocumentElement element) {
				// Always search beneath, whatever this element's state.
				return true;
			}
		};

		public abstract boolean includes(TinaDocumentElement element);

		/**
		 * By default the walk descends only into elements that are themselves included, so ACTIVE
		 * skips the whole subtree under an inactive element and ALL visits everything.
		 */
		public boolean searchBeneath(TinaDocumentElement element) {
			return includes(element);
		}
	}

	String PROPERTIES = "Properties";
	String ELEMENTS = "Elements";

	String ADDELEMENT = "Add Element";
	String REMOVEELEMENT = "Remove Element";

	String PARENT = "Parent";

	String TYPE_PROPERTY_NAME = "Type Name";

	/**
	 * Shortcuts so code that implements this interface can write ACTIVE instead of
	 * Visibility.ACTIVE.
	 */
	Visibility ALL = Visibility.ALL;
	Visibility ACTIVE = Visibility.ACTIVE;
	Visibility INACTIVE = Visibility.INACTIVE;

	public int getObjectId();

	public List<CreationAction> getActions();

	public List<CreationAction<? extends TinaDocumentElement>> getGroupingActions();

	@Deprecated
	TreeNode getTreeNode();

	void putToolData(String key, JdomBinding mementoToSave);

	JdomBinding getToolData(String key);

	public ToolData getToolToolData();

	void putTemporaryToolData(String key, Object mementoToSave);

	Object getTemporaryToolData(String key);

	String getTypeName();

	//// How an element manifests itself in the Tree

	TinaField<?>[] getProperties();

	String getElementSpecificToolTipText();

	String getHierarchialEditorLabel();

	String getAladinLabel();

	//// Generic Property Access

	Object getNamedProperty(Object key);

	void setNamedProperty(Object key, Object newValue);

	/**
	 * A key whose static type is String picks this overload, which declares Exception, so such
	 * callers must handle it or cast the key to Object.
	 */
	Object getNamedProperty(String key) throws Exception;

	/**
	 * Like the getter, a String key picks this overload rather than the Object one.
	 */
	void setNamedProperty(String key, Object newValue);

	//// TinaDocumentElement Children\Ancestor\Relative Access

	List<TinaDocumentElement> getChildren();

	List<TinaDocumentElement> getChildrenWithoutDependencies();

	/**
	 * Returns the children matching the given visibility, so that invisible children can be included when needed.
	 */
	List<TinaDocumentElement> getChildren(Visibility status);

	List<TinaDocumentElement> getAllChildren();

	List<TinaDocumentElement> getAllChildren(boolean instances);

	/**
	 * Returns all children matching the given visibility, so that invisible children can be included when needed.
	 */
	List<TinaDocumentElement> getAllChildren(boolean instances, Visibility status);

	<T> List<T> getChildren(Class<T> desiredType);

	<T> List<T> getChildren(Class<T> desiredType, Visibility status);

	/**
	 * Sets the parent element.
	 */
	void setParent(TinaDocumentElement parent);

	TinaDocumentElement getParent();

	/**
	 * Returns the first embedded parent element up the tree.
	 */
	TinaDocumentElement getFirstEmbeddedParent();

	/**
	 * In general, the element to edit on behalf of this object
	 */
	TinaDocumentElement getPrimeContainer();

	TinaDocumentElement getVisible();

	/**
	 * Returns all ancestors of the given type. If there is more than one, there is no guarantee of which one
	 * will be first. Generally you want getFirstAncestor.
	 */
	public <T> List<T> getAncestors(Class<T> desiredType);

	public <T> T getFirstAncestor(Class<T> desiredType);

	public <T> List<T> getRelatives(Class<T> desiredType);

	public void setTinaDocument(TinaDocument tinaDocument);

	void elementInsertedIntoHierarchy();

	void elementRemovedFromHierarchy();

	TinaDocument getTinaDocument();

	String getTinaDocumentType();

	void setTinaDocumentType(String type);

	public Object clone() throws CloneNotSupportedException;

	public void updateAfterCloning(TinaDocumentElement original);

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener l);

	Icon getIcon();

	int setNumber(int number);

	String getLabel();

	void setLabel(String label);

	boolean getConsumesMultipleIndeces();

	void setConsumesMultipleIndeces(boolean consumesMultipleIndeces);

	void renumberIndeces();

	/** Adds element as a child at the end of the list. Uniquifies and fixes up numbers for children. */
	void add(TinaDocumentElement child, boolean showInTree);

	/**
	 * Adds list as children at the end of the list. Uniquifies and fixes up numbers for children. If showItems is true, the list of children will be selected
	 * in the document tree. If the list is empty or null, no "selection" of non-existing items will be performed.
	 */
	void add(List<? extends TinaDocumentElement> child, boolean showItems);

	/** Inserts element as a child at the specified location. Uniquifies and fixes up numbers for children. */
	void insert(TinaDocumentElement child, int index, boolean showInTree);

	int indexOf(TinaDocumentElement child);

	/** Removes the element as a child. */
	void remove(TinaDocumentElement child);

	/** Removes the listed children. */
	void remove(List<? extends TinaDocumentElement> deadList);

	boolean isActive();

	void setActive(boolean isActive);

	void propertyDiagnosticChange(TinaField field, Diagnostic oldDiagnostic, Diagnostic newDiagnostic);

	@Deprecated
	Severity getMaximumDiagnosticSeverity(boolean ignoreRequiredProperties);

	void runValidation(Object owner, String xmlVersionString);

	boolean isEditable();

	void setEditable(boolean editable);

	String getEditWarning();

	@Override
	public List<Diagnostic> getDiagnostics();

	public List<Diagnostic> getDiagnosticsIncludingChildren();

	void reportDifferences(File expectedDirectory, String expectedBasename);

	boolean isEmbedded();

	void setEmbedded(boolean flag);

	LimitedAccessParametersManager getLapManager();

	TinaTreeRules getTreeRules();

}
