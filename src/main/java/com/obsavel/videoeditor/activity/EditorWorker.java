package com.obsavel.videoeditor.activity;

/**
 * Background work of the editor screen. EditorActivity declares a field of this type and never
 * assigns it, so the class has no members.
 */
class EditorWorker {
}
