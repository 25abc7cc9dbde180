package org.ralbeVan.tools.remote;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * ParseNodeXML が remoteNode.xml を読むことを確認する
 */
public class ParseNodeXMLTest {

	/** The root's remoteNode.xml gives both lists in file order. */
	@Test
	public void readsAddressesAndCompilersInFileOrder() {
		assertEquals(Arrays.asList("localhost", "127.0.0.1"), ParseNodeXML.getAddress());
		assertEquals(Arrays.asList("localhost"), ParseNodeXML.getCompiler());
	}
}
