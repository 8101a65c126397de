/*
 * Smack extension that serialises as a fixed element; the namespace and element name in toXML must
 * stay equal to what the getters return.
 */
package unnamed;

import org.jivesoftware.smack.packet.ExtensionElement;

/** Marks a message as sent by this app, from an Android device. */
public class MessageExtension implements ExtensionElement {

    @Override
    public String getNamespace() {
        return "oncon:message";
    }

    @Override
    public String getElementName() {
        return "oncon";
    }

    @Override
    public CharSequence toXML() {
        return "<oncon xmlns='oncon:message' device='android'/>";
    }
}
