/*
 * Rewrites the cached firmware XML under FirmwareConfig.firmwareDir so its download URLs point at
 * an HTTP server on this device's local IP and the port from ServerSettings. replaceProductXml
 * does nothing unless AppConfig.replaceXmlEnabled is set. It parses products.xml, uses selectNodes
 * to find the product entries for this device, rewrites their major-url and saves the file through
 * writeDocument. Only then does it open the per-product product.xml in the folder named by the
 * UUID prefix plus product id, and redirect each top-level URL into that same folder. Parse, XPath
 * and write errors are logged and not rethrown.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import app.theme.AppConfig;
import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Points the cached firmware XML at an HTTP server on this device's local IP (port 5000). It
 * rewrites products.xml first, then the matching per-product product.xml.
 */
public class FirmwareXmlUpdater {

    public static void replaceProductXml(DeviceInfo deviceInfo) {
        if (!AppConfig.replaceXmlEnabled) {
            return;
        }

        // The flag is set before the file check and before any parsing, so it stays set even when
        // products.xml is missing or a later step fails.
        FirmwareUpdater.stopped = true;

        // All whitespace is removed before the first 8 characters are taken: "ab cd ef 12 34"
        // becomes "abcdef1234", so id is "abcdef12". A UUID shorter than 8 characters after
        // stripping throws here, outside the try block, so the caller receives the exception.
        String udn = deviceInfo.status.uuid.replaceAll("\\s*", "");
        String productId = deviceInfo.productId;
        String id = udn.substring(0, 8);

        String xmlPath = FirmwareConfig.firmwareDir + "/products.xml";
        File file = new File(xmlPath);
        if (file.exists()) {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder;
            try {
                docBuilderFactory.setIgnoringElementContentWhitespace(true);
                docBuilder = docBuilderFactory.newDocumentBuilder();

                Document doc = docBuilder.parse(file);
                Element docE = doc.getDocumentElement();
                // Matches only product elements whose UUID child equals the 8-character id and
                // whose productid child equals the product id. Both values are placed inside
                // single quotes in the expression.
                NodeList nodes = selectNodes(String.format("/productList/product[UUID='%s'][productid='%s']", id, productId), docE);
                String localIp = FirmwareUtils.getLocalIp(WAApplication.instance.getApplicationContext());
                String url = String.format("http://%s:%d", localIp, ServerSettings.phoneServerPort());
                // With id "abcdef12" and productId "P100", newUrl is url +
                // "/abcdef12P100/product.xml". This is the same folder name that is read from disk
                // below.
                String newUrl = url + "/" + id + productId + "/product.xml";
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element node = (Element) nodes.item(i);
                    NodeList majorNodes = node.getElementsByTagName("major-url");
                    // Only the first major-url element of each matched product is replaced.
                    majorNodes.item(0).setTextContent(newUrl);
                }
                // products.xml is rewritten and re-indented even when no product matched.
                writeDocument(xmlPath, doc);

                file = new File(FirmwareConfig.firmwareDir + "/" + id + productId + "/product.xml");
                if (file.exists()) {
                    doc = docBuilder.parse(file);
                    docE = doc.getDocumentElement();
                    // Only direct children of the root are visited. getTextContent on an element
                    // that has children returns the text of all its descendants joined together.
                    NodeList lst = docE.getChildNodes();
                    for (int i = 0; i < lst.getLength(); i++) {
                        if (lst.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) lst.item(i);
                            String content = element.getTextContent();
                            // Any text starting with "http" is treated as a URL, including https.
                            if (content.startsWith("http")) {
                                // Only the part after the last '/' is kept: text ending in
                                // "/fw.bin" becomes url + "/abcdef12P100/fw.bin". Text with no '/'
                                // is appended whole.
                                element.setTextContent(url + "/" + id + productId + "/" + content.substring(content.lastIndexOf("/") + 1));
                            }
                        }
                    }
                    writeDocument(file.getAbsolutePath(), doc);
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                Logger.log("FIRMWARE-UPDATE", "ReplaceXML ParserConfigurationException : " + e.getMessage());
            } catch (SAXException e) {
                e.printStackTrace();
                Logger.log("FIRMWARE-UPDATE", "ReplaceXML SAXException : " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log("FIRMWARE-UPDATE", "ReplaceXML IOException : " + e.getMessage());
            }

        }
    }

    /**
     * Builds a new XPath object on each call and evaluates path against o, which is a document or
     * node, as a node set. It returns null after logging if the expression is invalid.
     */
    public static NodeList selectNodes(String path, Object o) {
        NodeList node = null;
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            node = (NodeList) xPath.evaluate(path, o, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            Logger.log("FIRMWARE-UPDATE", "ReplaceXML XPathExpressionException : " + e.getMessage());
        }

        return node;
    }

    /**
     * Serialises the whole document with indentation, overwriting filePath. Errors are logged, not
     * thrown, so callers cannot tell whether the file was written.
     */
    public static void writeDocument(String filePath, Document doc) {
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = transFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource();
            source.setNode(doc);

            StreamResult result = new StreamResult();
            // try-with-resources closes the stream even when transform throws, and the exception
            // still reaches the catches below.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                result.setOutputStream(out);
                transformer.transform(source, result);
            }
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            Logger.log("FIRMWARE-UPDATE", "ReplaceXML TransformerConfigurationException : " + e.getMessage());
        } catch (TransformerException e) {
            e.printStackTrace();
            Logger.log("FIRMWARE-UPDATE", "ReplaceXML TransformerException : " + e.getMessage());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log("FIRMWARE-UPDATE", "ReplaceXML FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("FIRMWARE-UPDATE", "ReplaceXML IOException : " + e.getMessage());
        }
    }
}
