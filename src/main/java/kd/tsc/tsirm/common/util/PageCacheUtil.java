/*
 * Stores numbers and Jackson-serialised values as strings in a view's page cache and reads them
 * back. Absent or empty entries read as 0, null or an empty list instead of failing. All callers
 * go through the INSTANCE singleton and share one ObjectMapper. add reads the cached id list,
 * appends and writes it back, so it relies on get1 and put using the same JSON form.
 */
package kd.tsc.tsirm.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;

import org.apache.commons.lang3.StringUtils;

/**
 * 页面缓存的数值与 JSON 值
 */
public final class PageCacheUtil {

    public static final PageCacheUtil INSTANCE = new PageCacheUtil();

    /**
     * ObjectMapper is thread-safe once configured, so one mapper serves every view.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private PageCacheUtil() {
    }

    public int getIntValue(String key, IFormView view) {
        String value = view.getPageCache().get(key);
        // Absent or empty reads as 0; text that is not a number throws NumberFormatException.
        return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public long getLongValue(String key, IFormView view) {
        String value = view.getPageCache().get(key);
        return StringUtils.isEmpty(value) ? 0L : Long.parseLong(value);
    }

    public void setIntValue(String key, int value, IFormView view) {
        view.getPageCache().put(key, String.valueOf(value));
    }

    /**
     * Leaves the checked exception to the caller, unlike read, which wraps IO errors in
     * KDException.
     */
    public void put(IFormView view, String key, Object value) throws JsonProcessingException {
        view.getPageCache().put(key, MAPPER.writeValueAsString(value));
    }

    /**
     * 缓存的 JSON 对象，没有时为 null
     */
    public Map<String, Object> get(IFormView view, String key) {
        return read(view, key, new TypeReference<Map<String, Object>>() { });
    }

    /**
     * 缓存的 id 列表，没有时为空列表
     */
    public List<Long> get1(IFormView view, String key) {
        // The type reference makes Jackson build Longs, e.g. "[1,2]" gives [1L, 2L].
        List<Long> ids = read(view, key, new TypeReference<List<Long>>() { });
        return ids == null ? new ArrayList<>() : ids;
    }

    /**
     * 在缓存的 id 列表后加上一个
     */
    public void add(IFormView view, String key, Long id) {
        // get1 returns a new list when nothing is cached, so the first add stores [id].
        List<Long> ids = get1(view, key);
        ids.add(id);
        try {
            put(view, key, ids);
        } catch (JsonProcessingException e) {
            // Wraps with an empty error code and the serialiser's message.
            throw new KDException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * Anonymous TypeReference subclasses keep the generic target type at runtime.
     */
    private <T> T read(IFormView view, String key, TypeReference<T> type) {
        String json = view.getPageCache().get(key);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new KDException(e, new ErrorCode("", e.getMessage()));
        }
    }
}
