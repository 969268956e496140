/*
 * Builds request URLs and parameter sets for the student-side server API. Each URL getter joins
 * ROOT_URL to a fixed path, where ROOT_URL comes from the system property school.server.url or a
 * default. The matching ...Params methods fill loopj RequestParams with the key names each
 * endpoint expects. getInstance creates one shared instance lazily, using double-checked locking
 * on a volatile field.
 */
package com.bellatro.szxystudent.utils;

import com.loopj.android.http.RequestParams;

public class ServerUrl {

	// 单例
	private static volatile ServerUrl instance = null;

	private static String SERVER_HTTP = "http://test.server.example";

	// 登录相关
	private static String LOGIN_URL = "/termial/student/api/login";

	private static String GET_STUDY_LIST = "/termial/micro/student/unStudyList";

	private static String POST_FILE = "/file/common/file/upload";

	private static String POST_HEAD = "/user/account/profile/changeIcon";
	
	
	/**
	 * The property is read when the instance is created, so changing it later does not affect the
	 * singleton.
	 */
	private String ROOT_URL = System.getProperty("school.server.url", "http://server.example");

	/**
	 * 学生端查询微课列表   api
	 */
	private final String QUERY_HOMW_WORK_URL = "/termial/micro/studyList";
	private final String QUERY_STUDENT_SUBJECTS_URL = "/termial/micro/student/subjects";
	private final String QUERY_STUDENT_CLASS_URL = "/termial/micro/student/team";

	private final String UPLOAD_STUDY_PROGRESS_URL = "/termial/micro/saveRecord";
	
	private final String QUERY_STUDENT_HW_MESSAGE_URL = "/termial/micro/student/microMessage/listByStudent";
	private final String DELETE_STUDENT_HW_MESSAGE_URL = "/termial/micro/student/microMessage/delete";
	private final String UPDATE_STUDENT_HW_MESSAGE_STATE_URL = "/termial/micro/student/microMessage/updateReadStatus";

	private ServerUrl() {
	}

	/**
	 * The volatile field plus a second null check inside the lock means only one instance is
	 * built, and other threads see it fully constructed.
	 */
	public static ServerUrl getInstance() {
		if (instance == null) {
			synchronized (ServerUrl.class) {
				if (instance == null) {
					instance = new ServerUrl();
				}
			}
		}
		return instance;
	}

	/**
	 * 登入uri
	 * 
	 * @return
	 */
	public String getLoginUrl() {
		// Every path starts with '/', so ROOT_URL must not end with one or the joined URL will
		// contain a double slash.
		return ROOT_URL + LOGIN_URL;
	}

	/**
	 * 查询学生微课api 。
	 * 
	 * @return
	 */
	public String getQueryHomwWorkUrl() {
		return ROOT_URL + QUERY_HOMW_WORK_URL;
	}


    /**
     * 查询学生微课api的请求参数
     * @param userId
     * @param pageSize
     * @param pageNo
     * @param subjectName
     * @param publishUuid
     * @return
     */

	public RequestParams getQueryHomwWorkUrlParams(String userId,
			int pageSize, int pageNo, String subjectName, String publishUuid) {

		// pageSize and pageNo are sent as integers, and no range check is applied to them.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageSize", pageSize);
		params.put("pageNo", pageNo);
		params.put("subjectName", subjectName);
		params.put("publishUuid", publishUuid);
		return params;
	}

	
	/**
	 * 获取学生班级下的科目小计api
	 * 
	 * @return
	 */
	public String getQueryStudentSubjectsUrl() {
		return ROOT_URL + QUERY_STUDENT_SUBJECTS_URL;

	}
	
	
	/**
	 * 获取学生班级信息api 
	 * 
	 * @return
	 */
	public String getQueryStudentClassUrl() {
		return ROOT_URL + QUERY_STUDENT_CLASS_URL;

	}


	/**
	 * Sends only userId.
	 */
	public RequestParams getQueryStudentSubjectsUrlParams(String userId) {

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		return params;
	}


	/**
	 * 上传学习进度api
	 * 
	 * @return
	 */
	public String getUploadStudyProgressUrl() {
		return ROOT_URL + UPLOAD_STUDY_PROGRESS_URL;
	}
	
	
	/**
	 * 获取未完成微课列表api
	 * 
	 * @return
	 */

	public String getGetStudyList() {
		return ROOT_URL + GET_STUDY_LIST;
	}
	
	/**
	 * 查询学生微课消息列表
	 * @return
	 */
	public String getQueryStudentHWMessageUrl(){
		return ROOT_URL + QUERY_STUDENT_HW_MESSAGE_URL;
		
	}
	
	/**
	 * The paging key here is pageNumber, whereas getQueryHomwWorkUrlParams uses pageNo, so each
	 * endpoint gets its own key name.
	 */
	public RequestParams getQueryStudentHWMessageUrlParams(String  studentUserId,int pageSize,int pageNumber){
		RequestParams params = new RequestParams();
		params.put("studentUserId", studentUserId);
		params.put("pageSize", pageSize);
		params.put("pageNumber", pageNumber);
		return params;
	}
	
	/**
	 * 删除学生微课消息
	 * @return
	 */
	public String getDeleteStudentHWMessageUrl(){
		return ROOT_URL + DELETE_STUDENT_HW_MESSAGE_URL;
	}
	
	/**
	 * The message id is sent as an int under the key id.
	 */
	public RequestParams getDeleteStudentHWMessageUrlParams(int id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		return params;
	}
	
	
	
	/**
	 * 修改学生微课消息已读状态
	 * @return
	 */
	public String getUpdateStudentHWMessageStateUrl(){
		return ROOT_URL + UPDATE_STUDENT_HW_MESSAGE_STATE_URL;
	}
	
	/**
	 * The single string is sent under the plural key ids, not id as in the delete parameters.
	 */
	public RequestParams getUpdateStudentHWMessageStateUrlParams(String id){
		RequestParams params = new RequestParams();
		params.put("ids", id);
		return params;
	}

	
	
	/**
	 * The upload and avatar-change paths are joined to ROOT_URL in the same way as the other
	 * getters.
	 */
	public String getPostFile() {
		return ROOT_URL + POST_FILE;
	}
	public String getPostHead() {
		return ROOT_URL + POST_HEAD;
	}


}
