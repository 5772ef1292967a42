/*
 * Parses assets/globe_config.xml on the first getInstance call into a Globe. It takes the first
 * constants, china_mobile and china_unicom elements, the trimmed text of their child tags, and the
 * attributes of their goods elements. The instance is cached in a static field, so later calls
 * ignore their Context and return the same data. Any failure to open or parse the file, including
 * a missing tag, surfaces as IllegalStateException.
 */
package com.torlevel.androidtools.config;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取 assets/globe_config.xml（只读一次）
 */
public class GlobeConfig {
	private static GlobeConfig instance;
	private Globe globe;

	private GlobeConfig(Context context) {
		try {
			InputStream in = context.getAssets().open("globe_config.xml");
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement();
				Element constants = child(root, "constants");
				Element mobile = child(root, "china_mobile");
				Element unicom = child(root, "china_unicom");
				globe = new Globe(
						new Constants(text(constants, "notify"), text(constants, "company"),
								text(constants, "game_name")),
						new China_mobile(text(mobile, "soft_code"), text(mobile, "soft_key"), goods(mobile)),
						new China_unicom(text(unicom, "soft_code"), text(unicom, "soft_key"),
								text(unicom, "tel"), goods(unicom)));
			} finally {
				// The stream is closed in finally, so the asset is released even when parsing
				// throws.
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("globe_config.xml", e);
		}
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still parse the file
	 * only once.
	 */
	public static synchronized GlobeConfig getInstance(Context context) {
		if (instance == null) {
			instance = new GlobeConfig(context);
		}
		return instance;
	}

	public Globe getGlobe() {
		return globe;
	}

	private static Element child(Element parent, String tag) {
		// getElementsByTagName searches all descendants, not only direct children, so the first
		// matching tag anywhere below parent wins. It returns null when the tag is absent, and
		// text then fails with a NullPointerException that the constructor wraps.
		return (Element) parent.getElementsByTagName(tag).item(0);
	}

	private static String text(Element parent, String tag) {
		return child(parent, tag).getTextContent().trim();
	}

	private static List<Goods> goods(Element parent) {
		// Collects every goods element below parent into a list. Missing attributes become ""
		// because getAttribute returns an empty string for them. For example, <goods id="A1"
		// name="Gem" price="600"/> becomes Goods("A1", "Gem", "600").
		List<Goods> list = new ArrayList<Goods>();
		NodeList nodes = parent.getElementsByTagName("goods");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			list.add(new Goods(e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("price")));
		}
		return list;
	}
}
