// Stands in for the host's type of a data harvest XPath function.
package oracle.cloud.adapter.dataHarvest;

import javax.xml.namespace.QName;

public interface Mapable {
    QName getQName();

    int getArity();
}
