package app.richtext;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

/**
 * Base for Html.TagHandler classes that wrap one named tag in a span. It keeps one start index and
 * one attribute map, so an inner tag of the same name overwrites the outer start.
 */
public abstract class TagSpanHandler implements Html.TagHandler {
    public int startIndex = 0;
    public int endIndex = 0;
    public HashMap<String, String> attributes = new HashMap<>();

    /**
     * 获取 html 属性值
     */
    public final void readAttributes(XMLReader xmlReader) {
        attributes.clear();
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);
            for (int i = 0; i < len; i++) {
                // Attributes are read from the parser's private fields by name. The SAX
                // AttributesImpl layout uses five slots per attribute, with local name at +1 and
                // value at +4. If a later tag reuses a key, its value wins. The map is cleared
                // before each read.
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }

    }
    /**
     * 创建对应的 TagSpan，比如 ImageSpan
     * @param attributes html 属性值
     * @return TagSpan
     */
    public abstract Object createSpan(HashMap<String, String> attributes);

    /**
     * 获取 tag 名称
     */
    public abstract String getTagName();

    public void markStart(Editable editable) {
        startIndex = editable.length();
    }

    public void applySpan(Editable output) {
        endIndex = output.length();
        // The map is copied, so later tags do not change this span's attributes. An empty element
        // gives start == end, and SpannableStringBuilder drops such a zero-length
        // EXCLUSIVE_EXCLUSIVE span (it only logs an error).
        output.setSpan(createSpan(new HashMap<>(attributes)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(getTagName())) {
            if (opening) {
                // Runs only for an opening tag of this name.
                readAttributes(xmlReader);
                markStart(output);
            } else {
                applySpan(output);
            }
        }
    }
}
