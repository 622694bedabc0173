package edu.belsavel.ocm;

/**
 * Misc ocm util static functions
 **/

public class OcmUtil
{

	static public String getDetectorName(String configName) {
		// This method takes an HST instrument config and
		// derives the detector name.  It simply parses the
		// detector name from the config name:
		//     ACS/WFC -> WFC
		//     WFPC2/PC  -> PC
		String detectorName = "";
		// Only the first slash counts. "X/Y/Z" gives "Y/Z", and a name with no slash gives "". A
		// null name throws.
		int slashPosition = configName.indexOf('/');
		if (slashPosition  != -1) {
			detectorName = configName.substring(slashPosition+1);
		}
		return detectorName;

	}

}
