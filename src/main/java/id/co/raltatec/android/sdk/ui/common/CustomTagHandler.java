package id.co.raltatec.android.sdk.ui.common;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags (ul, li) that older Html.fromHtml versions pass on instead of handling:
 * each item on its own line behind a bullet. Other unknown tags are dropped, keeping their text.
 */
public class CustomTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean aOpening, String aTag, Editable aOutput, XMLReader aXmlReader) {
		if ("li".equalsIgnoreCase(aTag)) {
			if (aOpening) {
				newLine(aOutput);
				aOutput.append("\u2022 ");
			} else {
				newLine(aOutput);
			}
		} else if ("ul".equalsIgnoreCase(aTag)) {
			newLine(aOutput);
		}
	}

	private static void newLine(Editable aOutput) {
		int length = aOutput.length();
		if (length > 0 && aOutput.charAt(length - 1) != '\n') aOutput.append('\n');
	}
}
