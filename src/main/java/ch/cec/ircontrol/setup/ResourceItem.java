/*
 * Describes a named picture resource and where to find it, built directly or from an XML node's
 * name, path, internal and repository attributes. Repository items that are not internal get their
 * path from PictureRepository on every getPath call, which overwrites the stored path. getLocation
 * returns that resolved path for them and the internal path for all others. Equality compares
 * resolved paths.
 */
package ch.cec.ircontrol.setup;

import org.w3c.dom.Node;

import ch.cec.ircontrol.util.XmlUtil;
import ch.cec.ircontrol.net.PictureRepository;

public class ResourceItem {

    private String internalPath;

    public ResourceItem(String name, String path, boolean repository, boolean internal) {
        super();
        this.name = name;
        this.path = path;
        this.internal = internal;
        this.repository = repository;
    }

    public ResourceItem(Node node) {
        name = XmlUtil.getAttribute(node, "name");
        path = XmlUtil.getAttribute(node, "path");

        internal = false;
        if (XmlUtil.hasAttribute(node, "internal", String.class)) {
            internal = "true".equals(XmlUtil.getAttribute(node, "internal"));
            // Only when the internal attribute is present: a path such as int/icons/a.png leaves
            // icons/a.png as the internal path.
            if (path.startsWith("int/")){
                internalPath = path.substring(4);
            }
        }
        if (XmlUtil.hasAttribute(node, "repository", String.class)) {
            repository = "true".equals(XmlUtil.getAttribute(node, "repository"));
        }else{
            repository = false;
        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        if (repository && !internal){
            path = "pic/"+PictureRepository.getInstance().getFileName(name);
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public boolean isRepository() {
        return repository;
    }

    public String getLocation() {
        if (repository && !isInternal()) {
            return getPath();
        }else{
            // internalPath is null unless set from an int/ path in the XML node or by
            // setInternalPath.
            return internalPath;
        }
    }

    public boolean isInternal() {
        return internal;
    }

    private boolean repository;
    private boolean internal;
    private String name;
    private String path;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ResourceItem) {
            // Both paths go through getPath, so repository items on either side are resolved first.
            return getPath().equals(((ResourceItem) o).getPath());
        }

        return super.equals(o);
    }

    @Override
    public String toString() {
        return name;
    }

}
