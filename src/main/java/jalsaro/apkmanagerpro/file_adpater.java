package jalsaro.apkmanagerpro;

/**
 * One row of the Archived tab: name, size text, date text and the type code that picks the icon.
 */
public class file_adpater {

	private String File_name;
	private String File_size;
	private String File_date;
	private String File_img;

	public String getFile_name() {
		return File_name;
	}

	public void setFile_name(String file_name) {
		File_name = file_name;
	}

	public String getFile_size() {
		return File_size;
	}

	public void setFile_size(String file_size) {
		File_size = file_size;
	}

	public String getFile_date() {
		return File_date;
	}

	public void setFile_date(String file_date) {
		File_date = file_date;
	}

	public String getFile_img() {
		return File_img;
	}

	public void setFile_img(String file_img) {
		File_img = file_img;
	}
}
