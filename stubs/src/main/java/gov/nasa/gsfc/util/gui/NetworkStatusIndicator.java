/*
 * Stand-in for the network status indicator of the gov.nasa.gsfc.util library, which no registry
 * serves. Written for this project: a label that tells whether this machine has a network
 * interface up besides the loopback.
 */
package gov.nasa.gsfc.util.gui;

import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.JLabel;

public class NetworkStatusIndicator extends JLabel {

    public NetworkStatusIndicator() {
        boolean lOnline = false;
        try {
            for (Enumeration lEnum = NetworkInterface.getNetworkInterfaces(); lEnum.hasMoreElements(); ) {
                NetworkInterface lInterface = (NetworkInterface) lEnum.nextElement();
                lOnline |= lInterface.isUp() && !lInterface.isLoopback();
            }
        } catch (Exception ex) {
        }
        setText(lOnline ? "Network" : "Offline");
        setToolTipText(lOnline ? "A network connection is up" : "No network connection");
    }
}
