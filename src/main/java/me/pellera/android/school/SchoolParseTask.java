/*
 * Decodes a single-school response on AppExecutor and delivers it to the listener held weakly by
 * SchoolResponseListener, skipping delivery if that listener has been collected.
 */
package me.pellera.android.school;

import app.util.JsonUtils;

class SchoolParseTask implements Runnable {

  final SchoolResponseListener parent;

  final String resp;

  SchoolParseTask(SchoolResponseListener parent, String resp) {
    this.parent = parent;
    this.resp = resp;
  }

  @Override
  public void run() {
    School school = JsonUtils.fromJsonString(resp, School.class);

    SchoolManager.SchoolListener cachedListener = parent.listenerRef.get();
    if (cachedListener != null) {
      cachedListener.onSchool(school);
    }
  }
}
