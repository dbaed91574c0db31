/*
 * Maps integer request codes to full API URLs, each built by appending a relative path to one
 * fixed base address. The private constructor fills the table once. ApiEndpointsHolder reaches it
 * through the package-visible byte constructor and keeps the one shared instance. Callers resolve
 * a code with getEndpoint. Before sending a JSON request body, they may pass it through the static
 * addClientParams to tag it with the client and device type.
 */
package com.landelia.fundqualification.service;

import android.util.SparseArray;

import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONObject;

public class ApiEndpoints
{
  /**
   * Keyed by request code. The codes fall in four ranges with no gaps inside a range: 0 to 36, 101
   * to 117, 200 to 214 and 300 to 309. Every code is put once, so no entry overwrites another.
   */
  private SparseArray endpoints;
  
  private ApiEndpoints()
  {
    this.endpoints = new SparseArray();
    this.endpoints.put(0, buildUrl("user/login"));
    this.endpoints.put(1, buildUrl("user/register"));
    this.endpoints.put(2, buildUrl("user/create"));
    this.endpoints.put(3, buildUrl("user/verify"));
    this.endpoints.put(4, buildUrl("user/forget_password"));
    this.endpoints.put(5, buildUrl("user/maps"));
    this.endpoints.put(6, buildUrl("map/lists"));
    this.endpoints.put(7, buildUrl("user/update_photo_base64"));
    this.endpoints.put(8, buildUrl("user/add_map"));
    this.endpoints.put(9, buildUrl("user/delete_map"));
    this.endpoints.put(10, buildUrl("question/query"));
    this.endpoints.put(11, buildUrl("user/submit2"));
    this.endpoints.put(12, buildUrl("user/submit"));
    this.endpoints.put(13, buildUrl("user/logs"));
    this.endpoints.put(14, buildUrl("user/error_list"));
    this.endpoints.put(15, buildUrl("user/error_detail"));
    this.endpoints.put(16, buildUrl("user/get"));
    this.endpoints.put(17, buildUrl("map/chapter_rank"));
    this.endpoints.put(18, buildUrl("user/send_feedback"));
    this.endpoints.put(19, buildUrl("meta/configs"));
    this.endpoints.put(20, buildUrl("user/favorite_lists"));
    this.endpoints.put(21, buildUrl("user/favorite_details"));
    this.endpoints.put(22, buildUrl("user/add_favorite"));
    this.endpoints.put(23, buildUrl("user/delete_favorite"));
    this.endpoints.put(24, buildUrl("user/delete_error"));
    this.endpoints.put(25, buildUrl("user/log_details"));
    this.endpoints.put(26, buildUrl("user/update_favorite"));
    this.endpoints.put(27, buildUrl("user/all_favorite_ids"));
    this.endpoints.put(28, buildUrl("user/messages"));
    this.endpoints.put(29, buildUrl("user/error_list2"));
    this.endpoints.put(30, buildUrl("material/lists"));
    this.endpoints.put(31, buildUrl("material/query"));
    this.endpoints.put(32, buildUrl("question/feedback"));
    this.endpoints.put(33, buildUrl("exam/lists"));
    this.endpoints.put(34, buildUrl("user/unlock_level"));
    this.endpoints.put(200, buildUrl("task/my"));
    this.endpoints.put(201, buildUrl("task/get"));
    this.endpoints.put(300, buildUrl("question/stats"));
    this.endpoints.put(101, buildUrl("store/charge"));
    this.endpoints.put(102, buildUrl("exam/query"));
    this.endpoints.put(202, buildUrl("material/buy"));
    // Codes 301 and 302 resolve to the same URL, so either code reaches the same server path.
    this.endpoints.put(301, buildUrl("user/exercise"));
    this.endpoints.put(302, buildUrl("user/exercise"));
    this.endpoints.put(103, buildUrl("exam/submit"));
    this.endpoints.put(104, buildUrl("store/lists"));
    this.endpoints.put(105, buildUrl("store/check"));
    this.endpoints.put(106, buildUrl("exam/log"));
    this.endpoints.put(203, buildUrl("user/is_senior_user"));
    this.endpoints.put(204, buildUrl("material/live"));
    this.endpoints.put(303, buildUrl("map/updates"));
    this.endpoints.put(107, buildUrl("user/share"));
    this.endpoints.put(205, buildUrl("user/update_password"));
    this.endpoints.put(108, buildUrl("user/update"));
    this.endpoints.put(304, buildUrl("meta/ads"));
    this.endpoints.put(305, buildUrl("map/hot"));
    this.endpoints.put(109, buildUrl("course/hot"));
    this.endpoints.put(110, buildUrl("course/lists"));
    this.endpoints.put(306, buildUrl("user/courses"));
    this.endpoints.put(111, buildUrl("user/add_course"));
    this.endpoints.put(206, buildUrl("course/query"));
    this.endpoints.put(207, buildUrl("course/classrooms"));
    this.endpoints.put(112, buildUrl("order/charge"));
    this.endpoints.put(113, buildUrl("user/load_express"));
    this.endpoints.put(208, buildUrl("course/messages"));
    this.endpoints.put(307, buildUrl("course/scan_qr"));
    this.endpoints.put(308, buildUrl("user/read_messages"));
    this.endpoints.put(209, buildUrl("user/update_course_progress2"));
    this.endpoints.put(309, buildUrl("map/query"));
    this.endpoints.put(210, buildUrl("user/update_course_progress"));
    this.endpoints.put(211, buildUrl("course/enter_classroom"));
    this.endpoints.put(114, buildUrl("order/check"));
    this.endpoints.put(212, buildUrl("course/together"));
    this.endpoints.put(213, buildUrl("activity/lists"));
    this.endpoints.put(214, buildUrl("user/add_lesson"));
    this.endpoints.put(115, buildUrl("ad/add_close_count"));
    this.endpoints.put(116, buildUrl("ad/add_open_count"));
    this.endpoints.put(117, buildUrl("order/cancel"));
    this.endpoints.put(35, buildUrl("user/send_crystals"));
    this.endpoints.put(36, buildUrl("user/apply_crystals"));
  }
  
  /**
   * The byte argument is ignored. It only gives ApiEndpointsHolder, in the same package, a
   * constructor it can call while the no-argument one stays private.
   */
  ApiEndpoints(byte unused)
  {
    this();
  }
  
  /**
   * Plain concatenation: the path has no leading slash because the base already ends in one, so
   * "user/login" lands directly after the base's final slash.
   */
  private static String buildUrl(String path)
  {
    AppUtils.getInstance();
    return "http://api.example/" + path;
  }
  
  /**
   * Adds client_type and device_type to the given object in place and returns that same object. A
   * null argument comes back as null. If a put throws, the exception is swallowed and the object
   * is returned with whatever fields were set before the failure.
   */
  public static JSONObject addClientParams(JSONObject params)
  {
    if (params != null) {
      try
      {
        params.put("client_type", "app");
        params.put("device_type", "android");
        return params;
      }
      catch (Exception e)
      {
        return params;
      }
    }
    return params;
  }
  
  /**
   * Returns null for any code not put in the constructor, for example 37 or 100, so a null result
   * means an unknown code.
   */
  public final String getEndpoint(int key)
  {
    return (String)this.endpoints.get(key);
  }
}
