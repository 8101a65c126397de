/*
 * Builds the receivers element Smack attaches to a group message, listing each target member id in
 * its own r child.
 */
package unnamed;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;

/** The members a group message is meant for: &lt;receivers&gt;&lt;r&gt;id&lt;/r&gt;...&lt;/receivers&gt;. */
public class ReceiversExtension implements ExtensionElement {

    /**
     * Kept as given, not copied, so changes to the list before toXML runs show up in the XML.
     */
    final ArrayList<String> receivers;

    public ReceiversExtension(ArrayList<String> receivers) {
        this.receivers = receivers;
    }

    @Override
    public String getNamespace() {
        return "oncon:receivers";
    }

    @Override
    public String getElementName() {
        return "receivers";
    }

    @Override
    public CharSequence toXML() {
        // The namespace written here matches getNamespace; an empty list gives an element with no
        // r children.
        StringBuilder xml = new StringBuilder("<receivers xmlns='oncon:receivers'>");
        for (String r : receivers) {
            xml.append("<r>").append(r).append("</r>");
        }
        return xml.append("</receivers>");
    }
}
