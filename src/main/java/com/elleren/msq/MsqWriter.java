/*
 * Builds an MSQ XML document in memory from an EcuConfig using the DOM API and writes it to a
 * file. writeSynchronized takes the caller's lock and calls writeMsq. writeMsq creates a fresh
 * Document and adds bibliography and versionInfo headers. It then adds one page element per block
 * holding that page's editable variables, followed by settings and userComments, and serialises
 * the result as ISO-8859-1. The document and commentSource fields are reset on each write and
 * shared by the element builders, so those builders only work inside writeMsq. Progress goes to
 * the ProgressListener once per page.
 */
package com.elleren.msq;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.ChannelMetadata;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Table3D;
import com.elleren.util.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MsqWriter {

	private static final String TAG = MsqWriter.class.getName();
	private String appVersion;
    private ProgressListener listener;
    private ChannelMetadata commentSource;
    private DecimalFormat numberFormat;
    private EcuConfig definition;
    private Document document;

    /**
     * Constructor
     * @param listener notifies the progress of writing
     * @param appVersion this information is gathered from the package manager
     */
    public MsqWriter(ProgressListener listener, String appVersion, EcuConfig ecuDefinition) {
        this.listener = listener;
        this.appVersion = appVersion;
        this.definition = ecuDefinition;
        numberFormat = new DecimalFormat();
		// English symbols with '.' as the separator keep the format independent of the device
		// locale. With grouping off and at least one fraction digit, 1234.5 formats as 1234.5 and
		// 2 as 2.0.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		symbols.setDecimalSeparator('.');
		numberFormat.setDecimalFormatSymbols(symbols);
		numberFormat.setGroupingUsed(false);
		numberFormat.setMinimumFractionDigits(1);
    }

    /**
     * Saves the values in the MSQ file with the given name while holding the given lock.
     * @param filename The name of the file to save
     * @return the file name once written, or null when the file could not be written
     */
    public String writeSynchronized(String filename, Object lock) {
        // Only one caller holding the same lock object runs writeMsq at a time, and the lock is
        // released even if writeMsq throws.
        synchronized (lock) {
            return writeMsq(filename);
        }
    }

    /**
     * @return a name for a default MSQFile
     */
    public static String defaultFileName() {
        Date date= new Date();
        // The name is the current time in this pattern with .msq appended. hh is the 12-hour hour
        // field.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_hh.mm.ss", Locale.ENGLISH);
        return dateFormatter.format(date) + ".msq";
    }

    @SuppressLint("UseSparseArrays")
	private String writeMsq(String filename) {
		//Create document instance
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
        try {
            docBuilder = docFactory.newDocumentBuilder();
            // A new Document for each write, stored in the field that the page, settings and
            // comment builders append to.
            document = docBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Error happened while writing MSQ: ", e);
            return null;
        }
		// Each write gets an empty ChannelMetadata, whose help, link and extras feed the settings
		// and userComments elements.
		commentSource = null;
		
		if (commentSource == null)
			commentSource = new ChannelMetadata();

        //Create root element
        Element rootElement = document.createElement("msq");
        rootElement.setAttribute("xmlns", "http://www.msefi.com/:msq");
        document.appendChild(rootElement);
		
		//Create element bibliography
        Element bibliography = document.createElement("bibliography");
        Attr attrType = document.createAttribute("author");
        attrType.setValue("ElleRen " + appVersion);
        bibliography.setAttributeNode(attrType);
        Date date= new Date();
        // The English locale keeps day and month names in English whatever the device locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("E MMM dd hh:mm:ss a zzz yyyy", Locale.ENGLISH);
        attrType = document.createAttribute("writeDate");
        attrType.setValue(dateFormatter.format(date));
        bibliography.setAttributeNode(attrType);
        attrType = document.createAttribute("tuneComment");
        attrType.setValue("");
        bibliography.setAttributeNode(attrType);
        rootElement.appendChild(bibliography);
		
		//Create element versionInfo
        Element versionInfo = document.createElement("versionInfo");
        // firmwareInfo comes from the ECU definition's signature, while the signature attribute
        // comes from the application's own signature.
        String signature = ByteUtils.toFirmwareInfo(definition.getEcuSignature());
        attrType = document.createAttribute("fileFormat");
        attrType.setValue("4.0");
        versionInfo.setAttributeNode(attrType);
        attrType = document.createAttribute("firmwareInfo");
        attrType.setValue(signature);
        versionInfo.setAttributeNode(attrType);
        attrType = document.createAttribute("nPages");
        attrType.setValue(String.valueOf(definition.getBlockCount()));
        versionInfo.setAttributeNode(attrType);
        attrType = document.createAttribute("signature");
        attrType.setValue(ByteUtils.toSignatureString(ElleRenApplication.getInstance().getSignature()));
        versionInfo.setAttributeNode(attrType);
        rootElement.appendChild(versionInfo);
		
		//Create page elements
        //Construct the table of contents (variables assigned to pages) from a list of pages with lists of variables
        HashMap<Integer, List<Integer>> toc = new HashMap<Integer, List<Integer>>();
        List<Integer> pageChannels;
        for (int p = 0; p < definition.getBlockCount(); p++) {
               toc.put(p, new ArrayList<Integer>());
        }
		for (int v = 0; v < definition.getVariables().size(); v++) {
			PagedChannel channel = definition.getVariables().get(v);
			// Each variable's page must lie in 0 to getBlockCount()-1, since only those keys have
			// a list to add to.
			pageChannels = toc.get(channel.getPage());
			pageChannels.add(v);
			toc.put(channel.getPage(), pageChannels);
		}
        for (int p = 0; p < definition.getBlockCount(); p++) {
                rootElement.appendChild(createPageElement(p, toc));
                // The cast happens before the integer division. With 4 pages the reports are 0,
                // 25, 50 and 75, so 100 is never sent from here.
                listener.onProgress((int)(100f * p) / definition.getBlockCount());
        }
		
		rootElement.appendChild(createSettingsElement());
		rootElement.appendChild(createUserCommentsElement());
		
		//Save to file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            Transformer transformer = transformerFactory.newTransformer();
            // The indent-amount property below sets two spaces per level on transformers that
            // honour it.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(document);
            // I/O errors are only printed; the method then returns null instead of the file name.
            try {
                File file = new File(filename);
                // The writer's charset matches the declared output encoding, so the bytes agree
                // with the XML declaration.
                OutputStreamWriter fstream = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
                StreamResult result = new StreamResult(fstream);
                transformer.transform(source, result);
                fstream.close();
                return filename;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (TransformerConfigurationException e) {
            Log.e(TAG, "Error happened while writing MSQ: ", e);
        } catch (TransformerException e) {
            Log.e(TAG, "Error happened while writing MSQ: ", e);
        }

		return null;
	}

	private Element createPageElement(int pageNo, HashMap<Integer, List<Integer>> toc) {
		// pageNo must index getRamBlocks(), whose block size becomes the page's size attribute.
		int size = definition.getRamBlocks()[pageNo].getSize();
		Attr attrType;
		Element page = document.createElement("page");
		attrType = document.createAttribute("number");
		attrType.setValue(Integer.toString(pageNo));
		page.setAttributeNode(attrType);
		attrType = document.createAttribute("size");
		attrType.setValue(Integer.toString(size));
		page.setAttributeNode(attrType);

        //Iterate over logged variables on the current page and add them to the page element, if they're editable
        for (int i = 0; i < toc.get(pageNo).size(); i++) {
            int v = toc.get(pageNo).get(i);
            PagedChannel channel = definition.getVariables().get(v);
            // Non-editable variables are logged and left out of the page.
            if (!channel.isEditable()) {
                Log.i(TAG, "Not saving constant " + channel.name);
            } else {
                Element constant = document.createElement("constant");
                attrType = document.createAttribute("name");
                attrType.setValue(channel.name);
                constant.setAttributeNode(attrType);
                // Enum parameters get no digits attribute because their value is written as a
                // quoted option label.
                if (!(channel instanceof EnumParameter)) {
                    attrType = document.createAttribute("digits");
                    attrType.setValue(Integer.toString(channel.getPrecision()));
                    constant.setAttributeNode(attrType);
                }
                // The units attribute is added only for a non-null, non-empty label.
                if (channel.getLabel() != null && !channel.getLabel().equals("")) {
                    attrType = document.createAttribute("units");
                    attrType.setValue(channel.getLabel());
                    constant.setAttributeNode(attrType);
                }
                if (channel instanceof Table3D) {
                    Table3D table = (Table3D) channel;
                    int xSize = table.getXSize();
                    int ySize = table.getYSize();
                    attrType = document.createAttribute("cols");
                    // For a single-row table, cols and rows are swapped. For example, xSize 8 with
                    // ySize 1 is written as cols 1 and rows 8, matching the one-value-per-line
                    // text below.
                    if (ySize == 1) attrType.setValue(Integer.toString(ySize));
                    else attrType.setValue(Integer.toString(xSize));
                    constant.setAttributeNode(attrType);
                    attrType = document.createAttribute("rows");
                    if (ySize == 1) attrType.setValue(Integer.toString(xSize));
                    else attrType.setValue(Integer.toString(ySize));
                    constant.setAttributeNode(attrType);

                    //A table is represented as rows of values
                    StringBuffer msqValueList = new StringBuffer();
                    String lineSeparator = System.getProperty("line.separator");
                    for (int row = 0; row < ySize; row++) {
                        msqValueList.append(lineSeparator + "\t\t");
                        for (int col = 0; col < xSize; col++) {
                            msqValueList.append(table.valueAt(col, row));
                            if (col < xSize - 1) {
                                if (ySize == 1) {
                                    msqValueList.append(lineSeparator + "\t\t");
                                } else {
                                    msqValueList.append(" ");
                                }
                            }
                        }
                    }
                    msqValueList.append(lineSeparator);
                    constant.setTextContent(msqValueList.toString());
                } else {
                    if (channel instanceof EnumParameter) {
                        // The rounded value selects the option label, which is written in double
                        // quotes.
                        String label = "\"" + ((EnumParameter) channel).getOptionLabel((int)channel.getRoundedValue()) + "\"";
                        constant.setTextContent(label);
                    } else {
                        // Float.toString ignores the digits attribute, so the text carries the
                        // float's full shortest representation.
                        constant.setTextContent(Float.toString(channel.getValue()));
                    }
                }
                page.appendChild(constant);
            }
        }
		return page;
	}

	private Element createSettingsElement() {
		
		Attr attrType;
		Element settings = document.createElement("settings");
		String comment = commentSource.getHelp();
		// An empty help text is replaced by a fixed note. getHelp must not return null, or equals
		// throws.
		if (comment.equals("")) {
			comment = "These setting are only used if this msq is opened without a project.";
		}
		attrType = document.createAttribute("Comment");
		attrType.setValue(comment);
		settings.setAttributeNode(attrType);
		for (String name : definition.getTags()) {
			Element setting = document.createElement("setting");
			attrType = document.createAttribute("name");
			attrType.setValue(name);
			setting.setAttributeNode(attrType);
			attrType = document.createAttribute("value");
			attrType.setValue(name);
			setting.setAttributeNode(attrType);
			settings.appendChild(setting);
		}
		
		return settings;
	}

	private Element createUserCommentsElement() {
		
		Attr attrType;
		Element userComments = document.createElement("userComments");
		String comment = commentSource.getLink();
		if (comment.equals("")) {
			comment = "These are user comments that can be related to a particular" +
					" setting or dialog.";
		}
		attrType = document.createAttribute("Comment");
		attrType.setValue(comment);
		userComments.setAttributeNode(attrType);
		// Each extras entry becomes a userComment, with its key as the name and its value as the
		// value.
		for (Map.Entry<String, String> entry : commentSource.getExtras().entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			Element userComment = document.createElement("userComment");
			attrType = document.createAttribute("name");
			attrType.setValue(name);
			userComment.setAttributeNode(attrType);
			attrType = document.createAttribute("value");
			attrType.setValue(value);
			userComment.setAttributeNode(attrType);
			userComments.appendChild(userComment);
		}
		return userComments;
	}
}
