/*
 * Builds a row of six 60x40 nodes linked in a chain, lays it out with a fixed target width of 200,
 * and prints every node box and every edge's bends. It then turns two strings into hex with
 * decodeBytes and decodes one mixed-case hex string with the strict-decoding keys. Last, it builds
 * parameter sets over prime 23 and order 11, compares them for equality and hash code, and shows
 * the constructor refusing a size too large for the prime.
 */
package example;

import com.jetbrains.crypto.params.DsaParams;
import com.jetbrains.crypto.strings.codec.StringDecryptor;
import graph.base.GraphNode;
import graph.base.ListLink;
import graph.base.NodeList;
import graph.base.Port;
import graph.geom.Point;
import graph.layout.EdgeTrackLayout;
import graph.layout.LayoutGraph;
import graph.layout.NodeBox;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Lays out a row of six nodes in columns of fixed width, hex-encodes and decodes bytes, and builds
 * and compares key parameters, printing each result.
 */
public class Example {
	// Caller keys of StringDecryptor.decodeString that select strict decoding (see README).
	static final int KEY1 = -2003747829, KEY2 = 4730794;
	static final byte KEY3 = 0;

	public static void main(String[] args) {
		LayoutGraph graph = new LayoutGraph();
		GraphNode[] nodes = new GraphNode[6];
		for (int i = 0; i < nodes.length; ++i) {
			nodes[i] = graph.createNode();
			graph.getNodeBox(nodes[i]).setSize(60, 40);
			// Boxes start at x = 0, 100, ..., 500; each is 60 wide, so neighbours are 40 apart.
			graph.getNodeBox(nodes[i]).setLocation(i * 100, 0);
		}
		Port[] edges = new Port[nodes.length - 1];
		for (int i = 0; i < edges.length; ++i)
			edges[i] = graph.createEdge(nodes[i], nodes[i + 1]);
		// getBendList hands back a copy, so the bend added to edge 2->3 only takes effect once
		// setBendList stores the list.
		NodeList bends = graph.getBendList(edges[2]);
		bends.add(new Point(280, 60));
		graph.setBendList(edges[2], bends);

		EdgeTrackLayout layout = new EdgeTrackLayout();
		layout.setFixed(true);
		layout.setTargetWidth(200);
		layout.doLayout(graph);
		for (int i = 0; i < nodes.length; ++i) {
			NodeBox box = graph.getNodeBox(nodes[i]);
			System.out.println("node " + i + ": x=" + box.getX() + " y=" + box.getY() + " w="
					+ box.getWidth() + " h=" + box.getHeight());
		}
		for (int i = 0; i < edges.length; ++i) {
			StringBuilder line = new StringBuilder("edge " + i + "->" + (i + 1) + ":");
			// Reads the bends the layout left, after any removal of bends that don't change
			// direction.
			for (ListLink c = graph.getBendList(edges[i]).firstLink(); c != null; c = c.next())
				line.append(' ').append(c.value());
			System.out.println(line);
		}

		for (String text : new String[] { "Hello", "key" }) {
			byte[] hex = StringDecryptor.decodeBytes(0, 0, (byte) 0, text.getBytes(StandardCharsets.UTF_8));
			System.out.println("hex of \"" + text + "\": " + new String(hex, StandardCharsets.US_ASCII));
		}
		// Either case of digit is accepted: 48 65 6C 6c 6F decode to the bytes of "Hello".
		byte[] decoded = StringDecryptor.decodeString("48656C6c6F", KEY1, KEY2, KEY3);
		System.out.println("decoded 48656C6c6F: " + Arrays.toString(decoded) + " = \""
				+ new String(decoded, StandardCharsets.UTF_8) + "\"");

		BigInteger p = BigInteger.valueOf(23), q = BigInteger.valueOf(11), g = BigInteger.valueOf(4);
		DsaParams a = new DsaParams('\0', p, '\1', q, BigInteger.TWO, 5, 5, g, null, -1);
		// Differs from a only in privateLength, 5 against 0, yet compares equal with the same hash
		// code.
		DsaParams b = new DsaParams('\0', p, '\1', q, BigInteger.TWO, 5, 0, g, null, -1);
		DsaParams c = new DsaParams('\0', p, '\1', q, null, 5, 0, g, null, -1);
		System.out.println("params a equals b: " + a.equals(b) + ", hash codes " + a.hashCode() + " and " + b.hashCode());
		System.out.println("params a equals c (no cofactor): " + a.equals(c));
		try {
			// 23 is 10111 in binary, five bits, so a sizeBits of 6 is refused.
			new DsaParams('\0', p, '\1', q, BigInteger.TWO, 6, 0, g, null, -1);
		} catch (RuntimeException e) {
			System.out.println("size 6 for a 5-bit prime refused: " + e.getClass().getSimpleName());
		}
	}
}
