package ch.cec.ircontrol.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.setup.PageModel;
import ch.cec.ircontrol.util.XmlUtil;

/**
 * Reads and writes the files of the files dir (the shipped files are in its "int/" folder).
 */
public class PageStorage {

    public static void savePage(PageModel page) {
        page.save();
    }

    /** A name of the files dir, or an absolute path as it is. */
    public static File file(String name) {
        return new File(name).isAbsolute() ? new File(name) : new File(IRControlApplication.getContext().getFilesDir(), name);
    }

    /** The page files of the files dir (root element Page), sorted by name, with their root elements. */
    public static Map<String, Element> pages() {
        Map<String, Element> pages = new TreeMap<>();
        for (String name : file("").list()) {
            Element root = name.endsWith(".xml") ? read(name) : null;
            if (root != null && "Page".equals(root.getNodeName())) {
                pages.put(name, root);
            }
        }
        return pages;
    }

    /** The root element of an XML file, or null when the file is missing or no XML. */
    public static Element read(String name) {
        try (InputStream in = new FileInputStream(file(name))) {
            return XmlUtil.parse(in).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toXml(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void write(File file, String xml) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(xml);
        }
    }
}
