/*
 * Keys of the default filters passed to the application file list: by position, organisation, file
 * status and recrustg, plus one page cache key.
 */
package kd.tsc.tsirm.common.constants;

/**
 * 应聘档案查询列表的默认过滤参数
 */
public interface AppFileListConstants {

    String DEFAULT_FILTER_POSITION_ID = "defaultfilter_position";

    String DEFAULT_FILTER_ORG_ID = "defaultfilter_org";

    String DEFAULT_FILTER_FILE_STATUS = "defaultfilter_filestatus";

    String DEFAULT_FILTER_RECRUSTG_ID = "defaultfilter_recrustg";

    /**
     * 页面缓存：最近一次操作的名称
     */
    String KEY_OPERATE_NAME = "operatename";
}
