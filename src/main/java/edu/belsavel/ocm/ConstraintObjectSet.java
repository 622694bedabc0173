/*
 * A named set of constraint objects. addElement stores each member together with its name.
 * getSetElementNames supplies those names to CombinationConstraint when it expands a set name
 * inside a clause. initFromDom adds an optional Type to the inherited fields.
 */
package edu.belsavel.ocm;

import java.util.HashSet;

import org.jdom.Element;

public class ConstraintObjectSet extends BaseRelativeConstraintObject {
    
    private String fMode;    
    private String fType;
    /**
     * Members with equal names collapse to one entry here, while fElements keeps every distinct
     * object.
     */
    private HashSet fNameList = new HashSet(); //names of the set's elements
    private HashSet fElements = new HashSet(); //the set's element objects

    public HashSet getSetElementNames() {
        return fNameList;
    }
    
    public String getType() {
        return this.fType;
    }

    public void addElement(BaseRelativeConstraintObject iObject) {
        fNameList.add(iObject.getName());
        fElements.add(iObject);
    }
    
    public void initFromDom(Element iElement) {
        super.initFromDom(iElement);
        String lType = iElement.getChildText("Type");
        if (lType != null) {
            this.fType = lType;
        }   
    }
}
