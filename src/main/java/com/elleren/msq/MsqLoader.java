/*
 * Loads an XML tune file from the current project's folder into the EcuConfig's channels and into
 * the current tune's header metadata. load runs under the caller's lock. It first parses the whole
 * document into doc, then copies the bibliography, versionInfo and settings attributes into the
 * header. After that, loadPages writes every page constant into its matching channel and reports
 * progress, and loadSettings copies the settings into header extras. Finally the header goes back
 * to the tune, per-page CRCs are logged and a refresh is requested. The loaders read doc,
 * progressListener and msqHeader, so load must set all three before calling them.
 */
package com.elleren.msq;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;
import com.elleren.channel.Table3D;
import com.elleren.debuglog.DebugLog;
import com.elleren.file_io.FileManager;
import com.elleren.ecu.ChannelMetadata;
import com.elleren.ecu.EcuConfig;
import com.elleren.ui.progress.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MsqLoader {

	private static final String TAG = MsqLoader.class.getName();
	
	private String fileName = null;
	private Document doc = null;
	private EcuConfig config = null;
	private ProgressListener progressListener = null;
	private ChannelMetadata msqHeader = null; 
	
	/**
	 * Only stores its arguments; the file is first opened by fileExists or load.
	 */
	public MsqLoader(String fileName, EcuConfig config) {
		this.config = config;
		this.fileName = fileName; 
	}
	
	public boolean fileExists() {
		boolean fileExists = false;
		
		InputStream is = null;
		try {
			is = FileManager.INSTANCE.openDataFile("Projects/" + ElleRenApplication.getCurrentProject().getName() + "/" + fileName);
			if(is != null) {
				is.close();
				is = null;
				
				fileExists = true;
			}
			
		} catch (IOException e) {
			DebugLog.getInstance().logError("fileExists() exception:", e);
		}
		
		return fileExists;
	}
	
	public boolean load(ProgressListener progressListener, Object lock) {
		// Loads that share the lock run one at a time. progressListener must be non-null because
		// loadPages reports progress through it.
		synchronized (lock) {
			
			this.progressListener = progressListener;
			
			boolean wasLoadSuccessful = false;
			if(parseDocument()) {
				
				// The tune's existing header is reused when present, so fields the file lacks keep
				// their old values.
				msqHeader = ElleRenApplication.getCurrentTune().getMsqHeader();
				if(msqHeader == null) {
					 msqHeader = new ChannelMetadata();
				}
				
				NodeList nodeList = doc.getElementsByTagName("bibliography");
				if(nodeList.getLength() > 0) {
					Element bibElement = (Element)nodeList.item(0);
					String author = bibElement.getAttribute("author");
					String writeDate = bibElement.getAttribute("writeDate");
					String tuneComment = bibElement.getAttribute("tuneComment");
					
					// The header's general fields hold the file's attributes: author as title,
					// writeDate as description, tuneComment as category.
					msqHeader.setTitle(author);
					msqHeader.setDescription(writeDate);
					msqHeader.setCategory(tuneComment);
				}
				
				nodeList = doc.getElementsByTagName("versionInfo");
				if(nodeList.getLength() > 0) {
					Element versionElement = (Element)nodeList.item(0);
					String fileFormat = versionElement.getAttribute("fileFormat");
					String firmwareInfo = versionElement.getAttribute("firmwareInfo");
					String nPages = versionElement.getAttribute("nPages");
					String signature = versionElement.getAttribute("signature");
					
					// fileFormat and nPages must be numeric. An absent attribute reads as an empty
					// string, and the parse then throws NumberFormatException, which load does not
					// catch.
					msqHeader.setScale(Double.parseDouble(fileFormat));
					msqHeader.setFormat(firmwareInfo);
					msqHeader.setDecimals(Integer.parseInt(nPages));
					msqHeader.setMinLabel(signature);
				}
				
				nodeList = doc.getElementsByTagName("settings");
				Map<String, String> settingsMap = new HashMap<String, String>();

				String settingsComment = "";
				if(nodeList.getLength() > 0) {
					Element settingsElement = (Element)nodeList.item(0);
					settingsComment = settingsElement.getAttribute("Comment");

					NodeList childNodes = nodeList.item(0).getChildNodes();
					for(int index = 0; index < childNodes.getLength(); index++) {
						Node settingsNode = childNodes.item(index);
						if(settingsNode.getNodeType() == Node.ELEMENT_NODE) {
							Element nameValueElement = (Element)settingsNode;
							String name = nameValueElement.getAttribute("name");
							String value = nameValueElement.getAttribute("value");
							settingsMap.put(name, value);
						}
					}
				}
				// Set even with no settings element, in which case it becomes the empty string.
				msqHeader.setHelp(settingsComment);
				
				// Both loaders write into msqHeader, so they run before the header is stored on
				// the tune.
				loadPages();
				loadSettings();
				
				ElleRenApplication.getCurrentTune().setMsqHeader(msqHeader);
				
				DebugLog.getInstance().debug("completed msq load. Page CRCs are");
				// A CRC32 and length are logged for each page buffer, so page contents can be
				// compared after a load.
				byte[][] pages = config.getValueBuffer();
				for(int i = 0; i < pages.length; i++) {
					Checksum checksum = new CRC32();
					checksum.update(pages[i], 0, pages[i].length);
					DebugLog.getInstance().debug(checksum.getValue() + " (" + pages[i].length + " bytes)");
				}
				
				config.requestRefresh();
				wasLoadSuccessful = true;
			}
			
			
			return wasLoadSuccessful;
		}
		
	}
	
	private boolean parseDocument() {
		boolean isParsed = false;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// external entities are never needed in an MSQ file
			try {
				// External entities are switched off where the parser supports it. If the parser
				// rejects the features, parsing goes on without them.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputStream is = FileManager.INSTANCE.openDataFile("Projects/" + ElleRenApplication.getCurrentProject().getName() + "/" + fileName);
			
			// The parser is given a character stream decoded as ISO-8859-1, so each file byte
			// becomes one character.
			doc = db.parse(new InputSource(new InputStreamReader(is, "ISO-8859-1")));
			
			is.close();
		
			// Parser, SAX and I/O errors are logged and leave this false.
			isParsed = true;
			
		} 
		catch (ParserConfigurationException e) {
			DebugLog.getInstance().logError("Error happened while reading MSQ (" + fileName + "): ", e);
		}
		catch (SAXException e) {
			DebugLog.getInstance().logError("Error happened while reading MSQ (" + fileName + "): ", e);
		} 
		catch (IOException e) {
			DebugLog.getInstance().logError("Error happened while reading MSQ (" + fileName + "): ", e);
		}
		
		return isParsed;
	}
	
	private void loadPages() {
		// Matches page elements anywhere in the document; every element child of a page is treated
		// as a constant.
		NodeList nodeList = doc.getElementsByTagName("page");
		for(int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			Element element = (Element)node;
			Log.i(TAG, String.format("Reading page %s", element.getAttribute("number")));
			
			NodeList childNodes = node.getChildNodes();
			for(int childIndex = 0; childIndex < childNodes.getLength(); childIndex++) {
				Node childNode = childNodes.item(childIndex);
				if(childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element constantElement = (Element)childNode;
					
					String name = constantElement.getAttribute("name");
					String digits = constantElement.getAttribute("digits");
					String units = constantElement.getAttribute("units");
					String cols = constantElement.getAttribute("cols");
					String rows = constantElement.getAttribute("rows");
					String value = constantElement.getTextContent();
					
					// Constants are matched by their name attribute; names the config does not
					// know are logged and skipped.
					PagedChannel pagedChannel =  config.findVariable(name);
					if(pagedChannel != null) {
						
						// An empty cols, rows or digits attribute counts as 0.
						int numberOfColumns = 0;
						if(!cols.equals("")) {
							numberOfColumns = Integer.parseInt(cols);
						}
						
						int numberOfRows = 0;
						if(!rows.equals("")) {
							numberOfRows = Integer.parseInt(rows);
						}
						
						int digitCount = 0;
						if(!digits.equals("")) {
							digitCount = Integer.parseInt(digits);
						}
						
						if(pagedChannel.getPrecision() != digitCount) {
							pagedChannel.setPrecision(digitCount);
						}
						
						// The label changes when it differs from units; a null label stays null
						// when units is empty.
						if((pagedChannel.getLabel() == null && !units.equals("")) || ( pagedChannel.getLabel() != null && !pagedChannel.getLabel().equals(units))) {
							pagedChannel.setLabel(units);
						}
						
						if(pagedChannel instanceof EnumParameter) {
							// The first and last characters are stripped, so "On" with its
							// surrounding quotes becomes On. Text shorter than 2 characters
							// throws.
							String enumValue = value.substring(1, value.length() - 1);
							((EnumParameter)pagedChannel).setValueByLabel(enumValue);
						}
						else {
							
							// Both dimensions at most 1 means a single value. A channel of this
							// shape that is not a Scalar is left unchanged, and unparsable text
							// writes 0.
							if(numberOfColumns <= 1 && numberOfRows <= 1) {
								if(pagedChannel instanceof Scalar) {
									float realValue = 0;
									try {
										realValue = Float.parseFloat(value);
									}
									catch(NumberFormatException e) {
										e.printStackTrace();
									}
									((Scalar)pagedChannel).setValue(realValue);
								}
							}
							else {
								// Lines are rows and single spaces separate cells: "1 2\n3 4"
								// writes (0,0)=1, (1,0)=2, (0,1)=3, (1,1)=4. A one-cell line
								// writes to (row, 0). A doubled space makes an empty cell, which
								// parseFloat rejects.
								String[] realRows = value.trim().split("\n");
								for(int rowIndex = 0; rowIndex < realRows.length; rowIndex++) {
									String[] cells = realRows[rowIndex].trim().split(" ");
									
									boolean isWingedMazdaScalar = false;
									if(cells.length == 1) {
										isWingedMazdaScalar = true;
									}
									
									for(int cellIndex = 0; cellIndex < cells.length; cellIndex++) {
										float cellValue = Float.parseFloat(cells[cellIndex]);

										Table3D table3D = (Table3D)pagedChannel;
										if(isWingedMazdaScalar) {
											table3D.setCellValueRaw(rowIndex, 0, cellValue);
										}
										else {
											table3D.setCellValueRaw(cellIndex, rowIndex, cellValue);
										}
									}
								}
							}
						}
					}
					else {
						Log.w(TAG, "Variable " + name + " wasn't of type Constant");
					}
				}
			}
			
			// Reported after each page, as index*100/count; 4 pages give 0, 25, 50 and 75.
			progressListener.setProgress((int)((index * 100f) / nodeList.getLength()));
		}
	}
	
	private void loadSettings() {
		NodeList nodeList = doc.getElementsByTagName("settings");
		if(nodeList.getLength() > 0) {
			Element settingsElement = (Element)nodeList.item(0);
			String readComment = settingsElement.getAttribute("Comment");
			
			// Receives the same settings Comment attribute as the help field.
			msqHeader.setLink(readComment);
			
			NodeList childNodes = nodeList.item(0).getChildNodes();
			for(int index = 0; index < childNodes.getLength(); index++) {
				Node node = childNodes.item(index);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					Element nameValueElement = (Element)node;
					String name = nameValueElement.getAttribute("name");
					String value = nameValueElement.getAttribute("value");
					// Each setting element's name and value become a header extra.
					msqHeader.putExtra(name, value);
				}
			}
		}
	}
}
