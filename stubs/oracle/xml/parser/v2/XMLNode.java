// Stands in for the vendor XML parser's node type, which prints itself; nothing here creates one.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;

public interface XMLNode extends Node {
    void print(Writer writer) throws IOException;
}
