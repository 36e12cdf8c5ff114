// Replacement for the base-data application: which attachments to copy where.
package kd.tsc.tsrbd.common.vo;

public class AttachmentParamBo<T> {
    private String sourceFormId;
    private Object sourcePkId;
    private String sourceAttachKey;
    private String targetFormId;
    private Object targetPkId;
    private String targetAttachKey;

    public static Builder builder() {
        return new Builder();
    }

    public String getSourceFormId() {
        return sourceFormId;
    }

    public Object getSourcePkId() {
        return sourcePkId;
    }

    public String getSourceAttachKey() {
        return sourceAttachKey;
    }

    public String getTargetFormId() {
        return targetFormId;
    }

    public Object getTargetPkId() {
        return targetPkId;
    }

    public String getTargetAttachKey() {
        return targetAttachKey;
    }

    public static class Builder {
        private final AttachmentParamBo<Object> bo = new AttachmentParamBo<>();

        public Builder sourceFormId(String value) {
            bo.sourceFormId = value;
            return this;
        }

        public Builder sourcePkId(Object value) {
            bo.sourcePkId = value;
            return this;
        }

        public Builder sourceAttachKey(String value) {
            bo.sourceAttachKey = value;
            return this;
        }

        public Builder targetFormId(String value) {
            bo.targetFormId = value;
            return this;
        }

        public Builder targetPkId(Object value) {
            bo.targetPkId = value;
            return this;
        }

        public Builder targetAttachKey(String value) {
            bo.targetAttachKey = value;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> AttachmentParamBo<T> build() {
            return (AttachmentParamBo<T>) bo;
        }
    }
}
