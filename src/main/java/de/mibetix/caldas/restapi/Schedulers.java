package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsRestRequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.schedule.DateRange;

import org.bson.Document;

public class Schedulers extends AbstractCrsRestRequest {

    /**
     * The Class SuggestionPosition.
     */
    class SuggestionPosition {

        /** The duration millis. */
        private Long durationMillis;

        /** The employee id. */
        private Integer employeeId;

        /** The item no. */
        private Integer itemNo;

        /**
         * Gets the duration millis.
         *
         * @return the duration millis
         */
        public Long getDurationMillis() {
            return this.durationMillis;
        }

        /**
         * Sets the duration millis.
         *
         * @param durationMillis the new duration millis
         */
        public void setDurationMillis(Long durationMillis) {
            this.durationMillis = durationMillis;
        }

        /**
         * Gets the employee id.
         *
         * @return the employee id
         */
        public Integer getEmployeeId() {
            return this.employeeId;
        }

        /**
         * Sets the employee id.
         *
         * @param employeeId the new employee id
         */
        public void setEmployeeId(Integer employeeId) {
            this.employeeId = employeeId;
        }

        /**
         * Gets the item no.
         *
         * @return the item no
         */
        public Integer getItemNo() {
            return this.itemNo;
        }

        /**
         * Sets the item no.
         *
         * @param itemNo the new item no
         */
        public void setItemNo(Integer itemNo) {
            this.itemNo = itemNo;
        }

    }

    /**
     * The Class GetSuggestionsParameters.
     */
    class GetSuggestionsParameters {

        /** The client no. */
        private Integer clientNo;

        /** The saloon no. */
        private Integer saloonNo;

        /** The customer id. */
        private Integer customerId;

        /** The filter level. */
        private Integer filterLevel;

        /** The week. */
        private Integer week;

        /** The week day. */
        private Integer weekDay;

        /** The positions. */
        ArrayList<SuggestionPosition> positions;

        /** The date ranges. */
        ArrayList<DateRange> dateRanges;

        /**
         * Gets the positions.
         *
         * @return the positions
         */
        public ArrayList<SuggestionPosition> getPositions() {
            return this.positions;
        }

        /**
         * Sets the positions.
         *
         * @param positions the new positions
         */
        public void setPositions(ArrayList<SuggestionPosition> positions) {
            this.positions = positions;
        }

        /**
         * Gets the client no.
         *
         * @return the client no
         */
        public Integer getClientNo() {
            return this.clientNo;
        }

        /**
         * Sets the client no.
         *
         * @param clientNo the new client no
         */
        public void setClientNo(Integer clientNo) {
            this.clientNo = clientNo;
        }

        /**
         * Gets the saloon no.
         *
         * @return the saloon no
         */
        public Integer getSaloonNo() {
            return this.saloonNo;
        }

        /**
         * Sets the saloon no.
         *
         * @param saloonNo the new saloon no
         */
        public void setSaloonNo(Integer saloonNo) {
            this.saloonNo = saloonNo;
        }

        /**
         * Gets the filter level.
         *
         * @return the filter level
         */
        public Integer getFilterLevel() {
            return this.filterLevel;
        }

        /**
         * Sets the filter level.
         *
         * @param filterLevel the new filter level
         */
        public void setFilterLevel(Integer filterLevel) {
            this.filterLevel = filterLevel;
        }

        /**
         * Gets the week.
         *
         * @return the week
         */
        public Integer getWeek() {
            return this.week;
        }

        /**
         * Sets the week.
         *
         * @param week the new week
         */
        public void setWeek(Integer week) {
            this.week = week;
        }

        /**
         * Gets the week day.
         *
         * @return the week day
         */
        public Integer getWeekDay() {
            return this.weekDay;
        }

        /**
         * Sets the week day.
         *
         * @param weekDay the new week day
         */
        public void setWeekDay(Integer weekDay) {
            this.weekDay = weekDay;
        }

        /**
         * Gets the date ranges.
         *
         * @return the date ranges
         */
        public ArrayList<DateRange> getDateRanges() {
            return this.dateRanges;
        }

        /**
         * Sets the date ranges.
         *
         * @param dateRanges the new date ranges
         */
        public void setDateRanges(ArrayList<DateRange> dateRanges) {
            this.dateRanges = dateRanges;
        }

        /**
         * Gets the customer id.
         *
         * @return the customer id
         */
        public Integer getCustomerId() {
            return this.customerId;
        }

        /**
         * Sets the customer id.
         *
         * @param customerId the new customer id
         */
        public void setCustomerId(Integer customerId) {
            this.customerId = customerId;
        }
    }

    /**
     * The Class SuggestionRequestTask.
     */
    private class SuggestionRequestTask implements Runnable {

        /** The rest service. */
        IRestService restService;

        /** The param. */
        GetSuggestionsParameters param;

        /** The url string. */
        String urlString;

        /**
         * Instantiates a new suggestion request task.
         *
         * @param restService the rest service
         * @param param the parameters
         * @param urlString the url string
         */
        public SuggestionRequestTask(IRestService restService, GetSuggestionsParameters param, String urlString) {
            this.restService = restService;
            this.param = param;
            this.urlString = urlString;
        }

        /**
         * Run.
         */
        @Override
        public void run() {
            String jsonRequest = this.restService.getGson().toJson(this.param);
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request =
                HttpRequest.newBuilder(URI.create(this.urlString)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(jsonRequest)).build();
            HttpResponse<String> response;
            try {
                response = client.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    String jsonResponse = response.body();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Gets the suggestions2.
     * TEST loop 800 entries
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param param the param
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void getSuggestions2(IRestService restService, IRestResponse restResponse, @RestRequestParameter GetSuggestionsParameters param) throws RestException,
        IOException {
        hasClientNoAccess(restService, param.getClientNo());
        String schedRestApiUrl = getSchedRestApiUrl(restService, param.getClientNo());
        String urlString = schedRestApiUrl + "/Scheduler/getSuggestions";

        int j = param.clientNo;
        for (int i = 1; i < 800; i++) {
            try {
                hasClientNoAccess(restService, i + j);
            } catch (Exception e) {
                continue;
            }
            GetSuggestionsParameters taskParam = copyParameters(param, i + j);
            SuggestionRequestTask suggestionTask = new SuggestionRequestTask(restService, taskParam, urlString);
            Thread t = new Thread(suggestionTask);
            t.start();
        }

        restResponse.sendError(400);
    }

    /**
     * Copies the parameters with the given client no.
     */
    private GetSuggestionsParameters copyParameters(GetSuggestionsParameters src, int clientNo) {
        GetSuggestionsParameters copy = new GetSuggestionsParameters();
        copy.setClientNo(clientNo);
        copy.setSaloonNo(src.getSaloonNo());
        copy.setCustomerId(src.getCustomerId());
        copy.setFilterLevel(src.getFilterLevel());
        copy.setWeek(src.getWeek());
        copy.setWeekDay(src.getWeekDay());
        copy.setPositions(src.getPositions());
        copy.setDateRanges(src.getDateRanges());
        return copy;
    }

    /**
     * Gets the suggestions. Sends the parameters to the scheduler service and returns its answer.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param param the param
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void getSuggestions(IRestService restService, IRestResponse restResponse, @RestRequestParameter GetSuggestionsParameters param) throws RestException,
        IOException {
        hasClientNoAccess(restService, param.getClientNo());
        String schedRestApiUrl = getSchedRestApiUrl(restService, param.getClientNo());
        String urlString = schedRestApiUrl + "/Scheduler/getSuggestions";
        String jsonRequest = restService.getGson().toJson(param);

        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request =
            HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(jsonRequest)).build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                String jsonResponse = response.body();
                restResponse.respond(jsonResponse, "application/json");
            } else {
                restResponse.sendError(response.statusCode());
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            restResponse.sendError(400);
        }
    }

    /**
     * Suggestion list.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param json the json
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void suggestionList(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet) restService;

            if (servlet.isReady()) {
                System.out.println(json);
                Document request = super.parse(json);
                if (request != null) {
                    try {
                        hasClientNoAccess(restService, request);
                    } catch (Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    Document doc = new Document();
                    Document response = new Document();
                    String error = this.suggestionList(servlet, restResponse, request, response);
                    if (error != null) {
                        doc.append("error", error);
                    }
                    doc.append("data", response);
                    restResponse.sendStatus(200, doc);
                    return;
                }
                Document doc = new Document();
                doc.append("error", "error.jsonInvalid");
                restResponse.sendStatus(400, doc);
                return;
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }

    /**
     * Suggestion list.
     * 
     * @throws IOException
     */
    private String suggestionList(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {

        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.orders.suggestionList.unknownClient";
        }

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.orders.suggestionList.unknownClientOption";
        }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.orders.suggestionList.missingSaloonNo";
        }
        Integer customerId = super.getInteger(request, "customerId");

        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.orders.suggestionList.unknownSaloon";
        }

        Integer week = super.getInteger(request, "week");
        Integer level = super.getInteger(request, "level");
        if (level == null) {
            return "error.orders.suggestionList.missingLevel";
        }

        GetSuggestionsParameters param = new GetSuggestionsParameters();
        param.setClientNo(clientNo);
        param.setSaloonNo(saloonNo);
        param.setCustomerId(customerId);
        param.setFilterLevel(level);
        param.setWeek(week);
        param.setWeekDay(null);

        int posTimes = 0;
        if (super.hasAttribute(request, "dateRanges")) {
            ArrayList<DateRange> dateRange = new ArrayList<DateRange>();
            List<Document> dateranges = request.getList("dateRanges", Document.class);
            for (Document daterange : dateranges) {
                DateRange filter = new DateRange();
                filter.setFrom(super.getDate(daterange, "from"));
                filter.setTo(super.getDate(daterange, "to"));
                dateRange.add(filter);
                posTimes++;
            }
            param.setDateRanges(dateRange);
        }
        if (week == null && posTimes == 0) {
            return "error.orders.add.positions.missingWeekOrTimefilter";
        }

        if (super.hasAttribute(request, "positionsList")) {
            List<Document> positions = request.getList("positionsList", Document.class);
            int pos = 0;
            param.positions = new ArrayList<>();
            for (Document position : positions) {
                SuggestionPosition orderPosition = new SuggestionPosition();
                orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                orderPosition.setDurationMillis(super.getLong(position, "durationMillis"));

                if (orderPosition.getItemNo() == null) {
                    return "error.orders.suggestionList.positions.missingItemNo";
                }
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, orderPosition.getItemNo()));
                if (item == null) {
                    return "error.orders.suggestionList.positions.unknownItem";
                }
                if (orderPosition.getEmployeeId() != null) {
                    Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition.getEmployeeId()));
                    if (employee == null) {
                        return "error.orders.suggestionList.positions.unknownEmployee";
                    }
                }

                param.positions.add(orderPosition);
            }
        }

        if (param.positions == null || param.positions.size() == 0) {
            return "error.orders.add.emptyPositions";
        }

        String schedRestApiUrl = getSchedRestApiUrl(servlet, clientNo);
        String urlString = schedRestApiUrl + "/Scheduler/getSuggestions";
        String jsonRequest = servlet.getGson().toJson(param);

        try {

            System.err.println("urlString " + urlString);
            HttpClient httpClient = HttpClient.newHttpClient();
            HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json").POST(
                    HttpRequest.BodyPublishers.ofString(jsonRequest)).build();

            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());

            if (httpResponse.statusCode() == 200) {
                String jsonResponse = httpResponse.body();
                if (jsonResponse != null) {
                    Document tt = super.parse(jsonResponse);
                    response.append("suggestionList", tt.get("suggestions"));
                }
            } else {
                return "error.orders.suggestionList.coundNotConnectToSchedulerService";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "error.orders.suggestionList.failed";
        }
        return null;
    }

    public boolean isAuthRequired() {
        return true;
    }
}
