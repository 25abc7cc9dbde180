package org.ralbeVan.tools.remote;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * remoteNode.xml からワーカーとコンパイラのアドレスを取得する
 */
public class ParseNodeXML {

	private final static Logger log = Logger.getLogger(ParseNodeXML.class);

	/** Structuring method of a ParseNodeXML */
	private ParseNodeXML() {
		//operation is not necessary.
	}

	/**
	 * ワーカーのアドレスを取得する
	 * @return List（address 要素の文字列、ファイル順）
	 */
	public static List getAddress() {
		return getText("address");
	}

	/**
	 * コンパイラのアドレスを取得する
	 * @return List（compiler 要素の文字列、ファイル順）
	 */
	public static List getCompiler() {
		return getText("compiler");
	}

	/**
	 * 指定した要素の文字列を取得する
	 * @param tagName 要素名
	 * @return List（読めない場合は空の List）
	 */
	private static List getText(String tagName) {
		List ret = new ArrayList();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(new File("remoteNode.xml")).getElementsByTagName(tagName);
			for (int i = 0; i < nodes.getLength(); i++)
				ret.add(nodes.item(i).getTextContent().trim());
		} catch (Exception e) {
			log.error("Failed in reading remoteNode.xml.", e);
		}
		return ret;
	}
}
