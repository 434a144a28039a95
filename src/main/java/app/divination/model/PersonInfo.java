package app.divination.model;

public class PersonInfo {

	public String tag;
	public String description;
	public String title;
	public String label;
	public String caption;

	public int code;
	public int index;
	public int position;
	public int level;
	public int count;

	public boolean hidden;
	public boolean enabled;
	public boolean visible;
	public boolean locked;

	public PersonInfo() {
	}
}
