package ir.cydelor.jahadi.data;

/**
 * Plain holder for one report picture: the file name and its extension. Every field starts null until set.
 */
public class ReportPicItem {
    private String Image_ext;
    private String Image_id;

    public ReportPicItem() {
    }

    public String getImage_ext() {
        return Image_ext;
    }

    public void setImage_ext(String image_ext) {
        Image_ext = image_ext;
    }

    public String getImage_id() {
        return Image_id;
    }

    public void setImage_id(String image_id) {
        Image_id = image_id;
    }
}
