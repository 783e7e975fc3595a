package unnamed;

import com.priravan.common.util.StringUtils;

/** The older clean page's name for {@link StringUtils}. */
public class TextUtil extends StringUtils {
}
