/*
 * Carries the quoted message text as a Smack extension element in its own namespace.
 */
package unnamed;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

/** The message a text quotes, as "sender:text". */
public class ReferenceExtension implements ExtensionElement {

    final String text;

    public ReferenceExtension(String text) {
        this.text = text;
    }

    @Override
    public String getNamespace() {
        return "oncon:reference";
    }

    @Override
    public String getElementName() {
        return "reference";
    }

    @Override
    public CharSequence toXML() {
        // The text is escaped for XML, so "a<b" is written as "a&lt;b" and cannot break the
        // element.
        return "<reference xmlns='oncon:reference'>" + StringUtils.escapeForXmlText(text) + "</reference>";
    }
}
