/*
 * Names the app's storage folders and cached XML files, relative to FileTools.root; folder names
 * end in "/".
 */
package cn.norlenor.android.file;

public interface FileGather {

    String FILE_ROOT_DIR = "Norlenor/";

    String _xml_cache_ = "xmls/";

    String _catetory_xml_filename_ = "goods_category.xml";

    String _detection_xml_filename_ = "detection.xml";

    String _cache_ = "cache/";

    String _upload_ = "uploadcache/";

    String _icon_cache_ = "icons/";

}
