package com.telraria.magicbox.products.epubExtractor;

import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an unzipped ePub in the folder productLocation + bookId: META-INF/container.xml names the
 * package (OPF) file, whose manifest, spine and metadata give the content, the reading order and
 * the layout; the table of contents comes from the EPUB 3 navigation document or else the NCX.
 * Every path handed out is relative to the book's folder.
 */
public class EPubExtractor {

    private static final String NCX_TYPE = "application/x-dtbncx+xml";
    private static final String OPS_NAMESPACE = "http://www.idpf.org/2007/ops";

    /**
     * The table-of-contents file found by setContentStructuture, or null when the book has none.
     */
    public ContentInfo tocContentInfo;

    private final String bookId;
    private final File bookFolder;

    private LinkedHashMap<String, ContentInfo> manifest;
    private ArrayList<String> spine;
    private boolean isEncrypted;

    /**
     * @param completeFileName the product's zip, already extracted into productLocation
     */
    public EPubExtractor(String completeFileName, String productLocation, String bookId) {
        this.bookId = bookId;
        this.bookFolder = new File(productLocation, bookId);
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // DTDs named by XHTML files are not fetched.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        InputStream input = new FileInputStream(file);
        try {
            return builder.parse(input);
        } finally {
            input.close();
        }
    }

    private static ArrayList<Element> elements(Node parent, String localName) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS("*", localName)
                : ((Element) parent).getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++)
            list.add((Element) nodes.item(i));
        return list;
    }

    private static ArrayList<Element> children(Node parent, String localName) {
        ArrayList<Element> list = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName()))
                list.add((Element) node);
        }
        return list;
    }

    /**
     * @return the path of href, read from the file at path base, from the book's folder, with
     * "." and ".." resolved and any fragment kept.
     */
    private static String resolve(String base, String href) {
        String folder = base.contains("/") ? base.substring(0, base.lastIndexOf('/') + 1) : "";
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : (folder + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty())
                    parts.remove(parts.size() - 1);
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        StringBuilder path = new StringBuilder();
        for (String part : parts)
            path.append(path.length() == 0 ? "" : "/").append(part);
        return path.toString();
    }

    private String findPackagePath(boolean isOPSFolder) throws Exception {
        File container = new File(bookFolder, "META-INF/container.xml");
        if (container.exists()) {
            for (Element rootfile : elements(parse(container), "rootfile")) {
                if (!rootfile.getAttribute("full-path").isEmpty())
                    return resolve("", rootfile.getAttribute("full-path"));
            }
        }
        String folder = isOPSFolder ? "OPS/" : "";
        File[] files = new File(bookFolder, folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".opf"))
                    return folder + file.getName();
            }
        }
        throw new IOException("No package file in " + bookFolder);
    }

    /**
     * Reads the package file. The result is positional: 0 the manifest (HashMap of id to
     * ContentInfo), 1 the spine's idrefs in reading order, 2 the render type (true when
     * reflowable, false for pre-paginated), 3 the view type (rendition:layout, "reflowable" when
     * not given), 4 the orientation (rendition:orientation, "auto"), 5 the spread
     * (rendition:spread, "auto"), 6 the cover image's media type ("" when none) and 7 the class
     * read-aloud highlights with (media:active-class, "").
     *
     * @param isOPSFolder whether the book keeps its content in OPS/, where the package file is
     *                    looked for when the book has no container.xml
     * @param contentAesKey the product's content key; a book with one has encrypted pages
     */
    public ArrayList<Object> setContentStructuture(boolean isOPSFolder, String contentAesKey) throws Exception {
        isEncrypted = contentAesKey != null && !contentAesKey.trim().isEmpty();
        String packagePath = findPackagePath(isOPSFolder);
        Document opf = parse(new File(bookFolder, packagePath));

        manifest = new LinkedHashMap<String, ContentInfo>();
        String navId = null;
        String coverId = null;
        for (Element item : elements(opf, "item")) {
            String id = item.getAttribute("id");
            manifest.put(id, new ContentInfo(bookId, id, resolve(packagePath, item.getAttribute("href")), item.getAttribute("media-type")));
            String properties = " " + item.getAttribute("properties") + " ";
            if (properties.contains(" nav "))
                navId = id;
            if (properties.contains(" cover-image "))
                coverId = id;
        }

        spine = new ArrayList<String>();
        String ncxId = null;
        for (Element spineElement : elements(opf, "spine")) {
            ncxId = spineElement.getAttribute("toc");
            for (Element itemref : children(spineElement, "itemref"))
                spine.add(itemref.getAttribute("idref"));
        }

        String layout = "reflowable";
        String orientation = "auto";
        String spread = "auto";
        String activeClass = "";
        for (Element meta : elements(opf, "meta")) {
            String property = meta.getAttribute("property");
            String value = meta.getTextContent().trim();
            if (property.equals("rendition:layout"))
                layout = value;
            else if (property.equals("rendition:orientation"))
                orientation = value;
            else if (property.equals("rendition:spread"))
                spread = value;
            else if (property.equals("media:active-class"))
                activeClass = value;
            else if (meta.getAttribute("name").equals("cover") && coverId == null)
                coverId = meta.getAttribute("content");
        }

        tocContentInfo = navId != null ? manifest.get(navId) : null;
        if (tocContentInfo == null && ncxId != null)
            tocContentInfo = manifest.get(ncxId);
        if (tocContentInfo == null) {
            for (ContentInfo info : manifest.values()) {
                if (NCX_TYPE.equals(info.getType()))
                    tocContentInfo = info;
            }
        }
        ContentInfo cover = coverId != null ? manifest.get(coverId) : null;

        ArrayList<Object> result = new ArrayList<Object>();
        result.add(new HashMap<String, ContentInfo>(manifest));
        result.add(spine);
        result.add(!layout.equals("pre-paginated"));
        result.add(layout);
        result.add(orientation);
        result.add(spread);
        result.add(cover != null ? cover.getType() : "");
        result.add(activeClass);
        return result;
    }

    private static JSONObject entry(String base, String href, String title) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("HREF", href.isEmpty() ? "" : resolve(base, href));
        entry.put("TITLE", title.replaceAll("\\s+", " ").trim());
        return entry;
    }

    private static void addNcxPoints(String base, Element parent, JSONArray into) throws JSONException {
        for (Element point : children(parent, "navPoint")) {
            ArrayList<Element> labels = elements(point, "text");
            ArrayList<Element> contents = children(point, "content");
            into.put(entry(base, contents.isEmpty() ? "" : contents.get(0).getAttribute("src"),
                    labels.isEmpty() ? "" : labels.get(0).getTextContent()));
            addNcxPoints(base, point, into);
        }
    }

    private static void addNavItems(String base, Element list, JSONArray into) throws JSONException {
        for (Element item : children(list, "li")) {
            ArrayList<Element> links = children(item, "a");
            ArrayList<Element> labels = links.isEmpty() ? children(item, "span") : links;
            into.put(entry(base, links.isEmpty() ? "" : links.get(0).getAttribute("href"),
                    labels.isEmpty() ? "" : labels.get(0).getTextContent()));
            for (Element subList : children(item, "ol"))
                addNavItems(base, subList, into);
        }
    }

    /**
     * Reads the table of contents. The result holds 0 a JSONArray of the top-level entries
     * ({"HREF", "TITLE"}) and 1 a map of each top-level entry that has entries under it to those
     * entries, deeper levels included, in the file's order. It is empty when the book has no
     * table of contents.
     */
    public ArrayList<Object> setTOCforePub(ContentInfo tocInfo) throws Exception {
        ArrayList<Object> result = new ArrayList<Object>();
        if (tocInfo == null)
            return result;
        String base = tocInfo.getHref();
        Document toc = parse(new File(bookFolder, base.contains("#") ? base.substring(0, base.indexOf('#')) : base));

        JSONArray topLevel = new JSONArray();
        LinkedHashMap<JSONObject, JSONArray> subLevels = new LinkedHashMap<JSONObject, JSONArray>();
        if (NCX_TYPE.equals(tocInfo.getType())) {
            for (Element navMap : elements(toc, "navMap")) {
                for (Element point : children(navMap, "navPoint")) {
                    ArrayList<Element> labels = elements(point, "text");
                    ArrayList<Element> contents = children(point, "content");
                    JSONObject entry = entry(base, contents.isEmpty() ? "" : contents.get(0).getAttribute("src"),
                            labels.isEmpty() ? "" : labels.get(0).getTextContent());
                    topLevel.put(entry);
                    JSONArray below = new JSONArray();
                    addNcxPoints(base, point, below);
                    if (below.length() > 0)
                        subLevels.put(entry, below);
                }
            }
        } else {
            Element tocNav = null;
            for (Element nav : elements(toc, "nav")) {
                if (nav.getAttributeNS(OPS_NAMESPACE, "type").equals("toc")) {
                    tocNav = nav;
                    break;
                }
                if (tocNav == null)
                    tocNav = nav;
            }
            if (tocNav != null) {
                for (Element list : children(tocNav, "ol")) {
                    for (Element item : children(list, "li")) {
                        ArrayList<Element> links = children(item, "a");
                        ArrayList<Element> labels = links.isEmpty() ? children(item, "span") : links;
                        JSONObject entry = entry(base, links.isEmpty() ? "" : links.get(0).getAttribute("href"),
                                labels.isEmpty() ? "" : labels.get(0).getTextContent());
                        topLevel.put(entry);
                        JSONArray below = new JSONArray();
                        for (Element subList : children(item, "ol"))
                            addNavItems(base, subList, below);
                        if (below.length() > 0)
                            subLevels.put(entry, below);
                    }
                }
            }
        }
        result.add(topLevel);
        result.add(subLevels);
        return result;
    }

    private static String plainText(String html) {
        String text = html.replaceAll("(?is)<head.*?</head>|<script.*?</script>|<style.*?</style>", " ")
                .replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * @return the plain text of each page of the reading order, for the reader's search; null when
     * the pages are encrypted or setContentStructuture has not read the book.
     */
    public ArrayList<SearchDATFileDataBean> setContentStructureForSearch(boolean isOPSFolder, String bookId) throws IOException {
        if (isEncrypted || spine == null)
            return null;
        ArrayList<SearchDATFileDataBean> pages = new ArrayList<SearchDATFileDataBean>();
        for (String idref : spine) {
            ContentInfo page = manifest.get(idref);
            if (page == null)
                continue;
            File file = new File(bookFolder, page.getHref());
            if (!file.isFile())
                continue;
            InputStream input = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int count = input.read(data, read, data.length - read);
                    if (count < 0)
                        break;
                    read += count;
                }
                pages.add(new SearchDATFileDataBean(bookId, idref, page.getHref(), plainText(new String(data, 0, read, StandardCharsets.UTF_8))));
            } finally {
                input.close();
            }
        }
        return pages;
    }
}
