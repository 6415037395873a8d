package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud (not served here): the template and signature of an SMS.
 */
public class AVSMSOption {
    private String templateName;
    private String signatureName;

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }
}
