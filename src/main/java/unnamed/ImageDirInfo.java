/*
 * Describes one image directory: its list of image paths, its first image path, its name and a
 * count, with a toString for logging. The count is stored separately and is not derived from the
 * list, so the two can differ unless the caller keeps them in step.
 */
package unnamed;

import java.util.ArrayList;

public class ImageDirInfo {
    private ArrayList<String> dirImages;
	private String firstImagePath;
	private String name;
	private int count;

	public ArrayList<String> getDirImages() {
		return this.dirImages;
	}

	public void setDirImages(ArrayList<String> dirImages) {
		this.dirImages = dirImages;
	}

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append("dirImage:").append(dirImages).append(",")
				.append("firstImagePath:").append(firstImagePath).append(",")
				.append("name:").append(name).append(",").append("count:")
				.append(count);
		return sb.toString();
	}
}
