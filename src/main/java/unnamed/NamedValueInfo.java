/*
 * Stores a title and value, and overrides the source accessors with its own field, so calls
 * through them never touch the base class's source.
 */
package unnamed;

public class NamedValueInfo extends AppBaseInfo2 {
	
	private String title;
	private String value;
	private String source;
	
	public String getValue() {
		return value;
	}
	@Override
	public String getSource() {
		return source;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setValue(String value) {
		this.value = value;
	}
	@Override
	public void setSource(String source) {
		this.source = source;
	}
	
	
}
