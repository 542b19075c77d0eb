/*
 * Carries the texts and flags for a permission dialog and a follow-up settings dialog. Each
 * settings-dialog getter returns its own value when set and otherwise falls back to a main-dialog
 * field, so a caller that sets only the main dialog still gets texts for both. Setters store
 * values as given, with no checks.
 */
package com.seltezo.permission.api;

public class CustomParams {

    /**
     * Text fields start null, and the main-dialog getters return null until they are set, with no
     * fallback.
     */
    private String dialogTitle;
    private String dialogContent;
    private String confirmBtnText;
    private String cancleBtnText;
    /**
     * Only isExit defaults to true; repeat-request and show-before default to false.
     */
    private boolean isExit = true;
    private boolean isRepeatRequest = false;
    private boolean isShowBefore = false;
    private String dialogSettingTitle;
    private String dialogSettingContent;
    private String dialogSettingToBtnText;
    private String dialogSettingExitBtnText;

    public String getDialogSettingTitle() {
        // Example: with dialogTitle "Access" and no settings title set, this returns "Access".
        // Once a settings title is set it always wins, since only null triggers the fallback.
        return dialogSettingTitle == null ? dialogTitle : dialogSettingTitle;
    }

    public void setDialogSettingTitle(String dialogSettingTitle) {
        this.dialogSettingTitle = dialogSettingTitle;
    }

    public String getDialogSettingContent() {
        return dialogSettingContent == null ? dialogContent : dialogSettingContent;
    }

    public void setDialogSettingContent(String dialogSettingContent) {
        this.dialogSettingContent = dialogSettingContent;
    }

    public String getDialogSettingToBtnText() {
        // Falls back to the confirm text, so the settings dialog always offers its settings button.
        return dialogSettingToBtnText == null ? confirmBtnText : dialogSettingToBtnText;
    }

    public void setDialogSettingToBtnText(String dialogSettingToBtnText) {
        this.dialogSettingToBtnText = dialogSettingToBtnText;
    }

    public String getDialogSettingExitBtnText() {
        // This also falls back to the confirm text, not the cancel text. With neither settings
        // button text set, both settings buttons read the same as confirmBtnText.
        return dialogSettingExitBtnText == null ? confirmBtnText : dialogSettingExitBtnText;
    }

    public void setDialogSettingExitBtnText(String dialogSettingExitBtnText) {
        this.dialogSettingExitBtnText = dialogSettingExitBtnText;
    }

    public boolean isShowBefore() {
        return isShowBefore;
    }

    public void setShowBefore(boolean showBefore) {
        isShowBefore = showBefore;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public void setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public String getConfirmBtnText() {
        return confirmBtnText;
    }

    public void setConfirmBtnText(String confirmBtnText) {
        this.confirmBtnText = confirmBtnText;
    }

    public String getCancleBtnText() {
        return cancleBtnText;
    }

    public void setCancleBtnText(String cancleBtnText) {
        this.cancleBtnText = cancleBtnText;
    }

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }

    public boolean isRepeatRequest() {
        return isRepeatRequest;
    }

    public void setRepeatRequest(boolean repeatRequest) {
        isRepeatRequest = repeatRequest;
    }
}
