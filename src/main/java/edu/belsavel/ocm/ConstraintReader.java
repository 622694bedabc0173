/*
 * Reads an XML constraint document and builds one constraint object for each "constraint" child of
 * its root. The class for each element comes from its Class text, with two general class names
 * redirected by the Level or Type child. With a manager, combination constraints expand their
 * object sets first, then each constraint registers itself; with no manager, each is passed to
 * Describe instead. A failure on one element is printed and that element skipped. A document that
 * fails to load raises IllegalArgumentException.
 */
package edu.belsavel.ocm;

import edu.belsavel.ocm.hst.HstConstraintManager;
import edu.belsavel.util.Describe;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <code>ConstraintReader</code> is the nightmarish constraint reader.  Be afraid.  Be very afraid.
 *
 **/
public class ConstraintReader
{

	public ConstraintReader(String iResource, HstConstraintManager iOcm)
	{
		// The Class lookup is cached in a static field, and getResource resolves a relative name
		// against this class's package.
		this((constraintReaderClass == null?
			 (constraintReaderClass = classForName("edu.belsavel.ocm.ConstraintReader")):constraintReaderClass).getResource(iResource), iOcm);
	}

	public ConstraintReader(URL iResource, HstConstraintManager iOcm)
	{

		Document lDoc = loadDomDocument(iResource);
		if (lDoc == null)
			throw new IllegalArgumentException("Could not load constraint document: " + iResource);
		Element lElement = lDoc.getRootElement();
		List lConstraintList = lElement.getChildren("constraint");
		Iterator iter = lConstraintList.iterator();
		while (iter.hasNext())
		{
			Element element = (Element)iter.next();
			try {
				BaseRelativeConstraintObject lConstraint =
					(BaseRelativeConstraintObject)
					getClassForElement(element).newInstance();
				lConstraint.initFromDom(element);
				if (iOcm != null) {
					if(lConstraint instanceof CombinationConstraint)
						((CombinationConstraint)lConstraint).expandObjectSets(iOcm);
					lConstraint.registerWithOcm(iOcm);
				} else {
					Describe.describe(lConstraint);
				}
			} catch(Exception e) {
				// Catching per element lets the remaining constraints still load.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Examines the Class element and creates the appropriate
	 * BaseRelativeConstraintObject subclass.
	 */

	public Class getClassForElement(Element iElement)
		throws ClassNotFoundException
	{

		String lClass = iElement.getChildText("Class");
		// Each element needs a Class child, and the matches are case-sensitive. For example, Level
		// "visit" picks VisitSpecialRequirement, and any other Level picks
		// ExposureSpecialRequirement.
		if (lClass.equals("edu.belsavel.ocm.hst.SpecialRequirement")) {
			String lLevel = iElement.getChildText("Level");
			if (lLevel.equals("visit")) {
				lClass = "edu.belsavel.ocm.hst.VisitSpecialRequirement";
			} else {
				lClass = "edu.belsavel.ocm.hst.ExposureSpecialRequirement";
			}
		} else if(lClass.equals("edu.belsavel.ocm.CombinationConstraint")) {
			String lType = iElement.getChildText("Type");
			// Only the exact Type "legal" gives the legal class; every other value gives
			// IllegalCombinationConstraint.
			if(lType.equals("legal"))
				lClass = "edu.belsavel.ocm.LegalCombinationConstraint";
			else
				lClass = "edu.belsavel.ocm.IllegalCombinationConstraint";
		} //end CombinationConstraints
		return Class.forName(lClass);
	} //end getClassForElement


	/**
	 * Use JDOM to load an XML file.
	 * 
	 * Note that we set SAXBuilder validation OFF.
	 */

	protected Document loadDomDocument(URL iURL)
	{
		org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
		org.jdom.Document lDocument = null;
		builder.setValidation(false);
		try {
			lDocument = builder.build(iURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lDocument;
	}

	/* role in life: localizer for use of class literals */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Rethrowing as an Error lets the calling constructor avoid declaring a checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

		/* holder for Class type for this class */
	static Class constraintReaderClass;

} //end class
