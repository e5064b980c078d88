/*
 * Stand-in for the clinic's server, which can't be had here. A small HTTP server on loopback
 * that answers the app's GET requests (the URL-encoded JSON after "request=") in the form the
 * app reads, working on its own state: accounts with their family members, patients' details,
 * appointments, prescriptions, thanas per district and Skype ids. The state is loaded at start
 * from a seed JSON file (stubs/clinic-seed.json unless -Dclinic.seed names another). Patient
 * methods check loginphone and password; forgotpassword records the text message it would send.
 * Tests and the start run it in-process; it is on the test class path, not in the app.
 */
package com.renredex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicServer {

	public static final int PORT = 8765;

	private static final String[] PATIENT_FIELDS = { "name", "dob", "sex", "occupation",
			"maritualstatus", "height", "pemail", "address", "district", "thana", "phone" };

	private final JSONObject state;
	private final List<String> textMessages = new ArrayList<String>();
	private HttpServer server;

	public ClinicServer(String seedPath) throws IOException, JSONException {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)),
				StandardCharsets.UTF_8));
	}

	/** Loads the seed that -Dclinic.seed names, or stubs/clinic-seed.json, and starts on PORT. */
	public static ClinicServer startFromSeed() throws IOException, JSONException {
		ClinicServer clinic = new ClinicServer(System.getProperty("clinic.seed",
				"stubs/clinic-seed.json"));
		clinic.start(PORT);
		return clinic;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String body;
				try {
					body = answer(new JSONObject(URLDecoder.decode(
							query.substring(query.indexOf('=') + 1), "UTF-8")));
				} catch (Exception e) {
					body = "{\"success\":\"false\"}";
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The server's state: accounts, patients, appointments, prescriptions, thanas. */
	public JSONObject state() {
		return state;
	}

	/** The text messages it would have sent, each "phone: text". */
	public synchronized List<String> textMessages() {
		return new ArrayList<String>(textMessages);
	}

	synchronized String answer(JSONObject req) throws JSONException {
		String method = req.getString("method");
		JSONObject accounts = state.getJSONObject("accounts");
		JSONObject ok = new JSONObject().put("success", "true");
		if (method.equals("login")) {
			JSONObject account = account(req);
			return account == null ? fail() : ok.put("patientid", account.getString("patientid")).toString();
		}
		if (method.equals("registration")) {
			String phone = req.optString("phone");
			if (phone.isEmpty() || req.optString("password").isEmpty() || accounts.has(phone)) {
				return fail();
			}
			JSONObject patient = new JSONObject().put("name", req.optString("name")).put("phone", phone);
			String id = addPatient(phone, patient);
			accounts.put(phone, new JSONObject().put("password", req.getString("password"))
					.put("patientid", id));
			return ok.toString();
		}
		if (method.equals("forgotpassword")) {
			JSONObject account = accounts.optJSONObject(req.optString("phone"));
			if (account == null) {
				return fail();
			}
			textMessages.add(req.getString("phone") + ": Your mDoctor password is "
					+ account.getString("password"));
			return ok.toString();
		}
		if (method.equals("thanalist")) {
			JSONObject thanas = state.getJSONObject("thanas").optJSONObject(req.optString("districtid"));
			return ok.put("thanas", thanas == null ? new JSONObject() : thanas).toString();
		}
		JSONObject account = account(req);
		if (account == null) {
			return fail();
		}
		String phone = req.getString("loginphone");
		JSONObject patients = state.getJSONObject("patients");
		JSONObject appointments = state.getJSONObject("appointments");
		if (method.equals("savegcmid")) {
			account.put("gcmid", req.getString("gcmid"));
			return ok.toString();
		}
		if (method.equals("getfamilymembers")) {
			JSONArray members = new JSONArray();
			for (Iterator<String> ids = patients.keys(); ids.hasNext();) {
				String id = ids.next();
				if (patients.getJSONObject(id).getString("account").equals(phone)) {
					members.put(new JSONObject().put("name", patients.getJSONObject(id).getString("name"))
							.put("patientid", id));
				}
			}
			return ok.put("familymembers", members).toString();
		}
		if (method.equals("addfamilymember")) {
			JSONObject patient = new JSONObject();
			for (String field : PATIENT_FIELDS) {
				patient.put(field, req.optString(field));
			}
			addPatient(phone, patient);
			return ok.toString();
		}
		if (method.equals("mobileprescription")) {
			JSONObject appointment = appointments.optJSONObject(req.optString("appointmentid"));
			JSONObject prescription = state.getJSONObject("prescriptions")
					.optJSONObject(req.optString("appointmentid"));
			if (appointment == null || prescription == null || !patients
					.getJSONObject(appointment.getString("patientid")).getString("account").equals(phone)) {
				return fail();
			}
			return new JSONObject(prescription.toString()).put("success", "true").toString();
		}
		// the rest work on one patient of this account
		String patientid = req.optString("patientid");
		JSONObject patient = patients.optJSONObject(patientid);
		if (patient == null || !patient.getString("account").equals(phone)) {
			return fail();
		}
		if (method.equals("appointmentlistofpatient")) {
			JSONArray list = new JSONArray();
			for (Iterator<String> ids = appointments.keys(); ids.hasNext();) {
				String id = ids.next();
				JSONObject a = appointments.getJSONObject(id);
				if (a.getString("patientid").equals(patientid)) {
					list.put(new JSONObject().put("appointmentid", id)
							.put("applicationtype", a.getString("applicationtype"))
							.put("consulted", a.getString("consulted")).put("date", a.getString("date")));
				}
			}
			return ok.put("appointments", list).toString();
		}
		if (method.equals("getpatientinfo")) {
			for (String field : new String[] { "name", "dob", "height", "sex", "maritualstatus", "phone" }) {
				ok.put(field, patient.optString(field));
			}
			return ok.put("districtid", patient.optString("district", "0"))
					.put("age", age(patient.optString("dob"))).toString();
		}
		if (method.equals("getcontact")) {
			return ok.put("skype", patient.optString("skype")).toString();
		}
		if (method.equals("changecontact")) {
			patient.put("skype", req.optString("skype"));
			return ok.toString();
		}
		if (method.equals("changepassword")) {
			if (req.optString("newpassword").isEmpty()) {
				return fail();
			}
			account.put("password", req.getString("newpassword"));
			return ok.toString();
		}
		if (method.equals("savepatientinfo")) {
			for (String field : PATIENT_FIELDS) {
				patient.put(field, req.optString(field));
			}
			return ok.toString();
		}
		if (method.equals("takeappointment") || method.equals("editappointment")) {
			JSONObject appointment;
			if (method.equals("takeappointment")) {
				appointment = new JSONObject().put("patientid", patientid).put("consulted", "-1");
				appointments.put(nextId(appointments), appointment);
			} else {
				appointment = appointments.optJSONObject(req.optString("appointmentid"));
				if (appointment == null || !appointment.getString("patientid").equals(patientid)
						|| !appointment.getString("consulted").equals("-1")) {
					return fail();
				}
			}
			appointment.put("applicationtype", req.getString("applicationtype"))
					.put("date", req.getString("date"));
			return ok.toString();
		}
		return fail();
	}

	private JSONObject account(JSONObject req) {
		JSONObject account = state.optJSONObject("accounts").optJSONObject(req.optString("loginphone"));
		return account != null && account.optString("password").equals(req.optString("password"))
				? account : null;
	}

	private String addPatient(String accountPhone, JSONObject patient) throws JSONException {
		JSONObject patients = state.getJSONObject("patients");
		String id = nextId(patients);
		patients.put(id, patient.put("account", accountPhone));
		return id;
	}

	private static String nextId(JSONObject table) {
		int max = 0;
		for (Iterator<String> ids = table.keys(); ids.hasNext();) {
			max = Math.max(max, Integer.parseInt(ids.next()));
		}
		return String.valueOf(max + 1);
	}

	/** Whole years from a birth date written year-month-day, as the app writes it. */
	static String age(String dob) {
		String[] p = dob.split("-");
		if (p.length != 3) {
			return "";
		}
		LocalDate born = LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
				Integer.parseInt(p[2].trim()));
		return String.valueOf(Period.between(born, LocalDate.now()).getYears());
	}

	private static String fail() {
		return "{\"success\":\"false\"}";
	}
}
