package com.ixvivik.qihua.view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** No layout shows a view's own id name (or its container's) as its text or hint, where a user would read it. */
public class LayoutTextTest {
    private static final String A = "http://schemas.android.com/apk/res/android";

    @Test
    public void noLayoutReadsAsItsIdNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        List<String> found = new ArrayList<>();
        for (File file : new File("src/main/res/layout").listFiles()) {
            NodeList all = factory.newDocumentBuilder().parse(file).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element view = (Element) all.item(i);
                String id = view.getAttributeNS(A, "id").replaceFirst("^@\\+?id/", "");
                Node parent = view.getParentNode();
                String parentId = parent instanceof Element
                        ? ((Element) parent).getAttributeNS(A, "id").replaceFirst("^@\\+?id/", "") : "";
                String text = view.getAttributeNS(A, "text");
                String hint = view.getAttributeNS(A, "hint");
                if (!text.isEmpty() && (text.equals(id) || id.isEmpty() && text.equals(parentId))
                        || !hint.isEmpty() && hint.equals(id)) {
                    found.add(file.getName() + ": " + (id.isEmpty() ? parentId : id));
                }
            }
        }
        assertEquals(new ArrayList<String>(), found);
    }
}
