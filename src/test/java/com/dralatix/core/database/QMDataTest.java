/*
 * Exercises DAO queries over rows written straight into the current event's database through
 * insert, which turns alternating column and value strings into ContentValues. setUp fetches the
 * event before each test, and each test builds its own DAOs from it. The cases cover lookups by id
 * that yield non-existent objects on a miss, matching by check-in code and by beacon identifiers,
 * replacing one attendee's check-ins, saving rows and then finding them again, and literal lookup
 * by key.
 */
package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.beacons.dao.BeaconEntityLinkDAO;
import com.dralatix.conference.beacons.dao.MyBeaconEntityLinkDAO;
import com.dralatix.conference.beacons.model.QMMyBeaconEntityLink;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.altbeacon.beacon.Identifier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The queries the jobs rest on, over rows inserted into the event's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class QMDataTest {

    /**
     * The beacon rows store this in upper case, while the beacon test parses its lower-cased form,
     * and the rows still match.
     */
    private static final String UUID = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";

    private QMQuickEvent mEvent;

    @Before
    public void setUp() {
        mEvent = QMMultiEventManager.getInstance().getCurrentQuickEvent();
    }

    /**
     * Arguments alternate column and value, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last key. Every value is stored as a string, for example publish as "1".
     * insertOrThrow throws rather than returning -1 when the row can't be inserted.
     */
    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        mEvent.getDatabase().insertOrThrow(table, null, values);
    }

    /**
     * Every event row gets the same start and end times and a title of "Talk " plus its id, so e2
     * is titled "Talk e2"; only id, date and check-in code vary.
     */
    private void insertEvent(String id, String date, String code) {
        insert("events", "id", id, "title", "Talk " + id, "eventDate", date, "startTime", "09:00",
                "endTime", "10:00", "checkInCode", code);
    }

    /**
     * Runs the check-in query for one attendee, converts the cursor through EventDAO, and returns
     * the event ids in the cursor's order.
     */
    private List<String> checkedInEventIds(String attendeeId) {
        List<String> ids = new ArrayList<>();
        for (QMEvent event : new EventDAO(mEvent).convertToList(
                new MySessionCheckInDAO(mEvent).getMySessionCheckedInEvents(attendeeId))) {
            ids.add(event.getEventId());
        }
        return ids;
    }

    @Test
    public void unknownIdsGiveObjectsThatDoNotExist_knownIdsLoadTheirRow() {
        insert("attendees", "id", "att-2", "firstName", "Ada", "lastName", "Lovelace", "company", "AE", "publish", "1");
        insert("attendees", "id", "att-3", "firstName", "Alan", "lastName", "Turing", "publish", "0");
        AttendeeDAO attendees = new AttendeeDAO(mEvent);

        // An id with no row still yields an object, and exists() is what marks the miss.
        assertFalse(attendees.init("nobody").exists());

        QMAttendee ada = attendees.init("att-2");
        assertTrue(ada.exists());
        assertEquals("Lovelace", ada.getLastName());
        // publish stored as "1" reads back true, and "0" reads back false.
        assertTrue(ada.getPublish());
        assertFalse(attendees.init("att-3").getPublish());
        // After invalidate, the same object reports that it no longer exists.
        ada.invalidate();
        assertFalse(ada.exists());

        // The likers' list: only the listed ids that are stored, by last name.
        Cursor cursor = attendees.getAttendeesInListOfIds(Arrays.asList("att-3", "nobody", "att-2"));
        // "nobody" has no row, so two rows remain, and att-2 comes first even though the argument
        // list gives att-3 first.
        assertEquals(2, cursor.getCount());
        assertEquals("att-2", attendees.init(cursor, 0).getObjectId());
        assertEquals("att-3", attendees.init(cursor, 1).getObjectId());
        cursor.close();
    }

    @Test
    public void checkInCodeFindsItsEventOnly() {
        insertEvent("e1", "2017-06-01", "1234");
        insertEvent("e2", "2017-06-02", "5678");
        EventDAO events = new EventDAO(mEvent);

        // Only e2 carries code 5678. An unknown code gives an object whose exists() is false
        // rather than null.
        QMEvent event = events.getEventWithCheckInCode("5678");
        assertTrue(event.exists());
        assertEquals("e2", event.getEventId());
        assertEquals("Talk e2", event.getTitle());
        assertFalse(events.getEventWithCheckInCode("0000").exists());
    }

    @Test
    public void beaconIdentifiersMatchUuidInAnyCaseMajorAndMinor() {
        // Both beacons share the UUID and major and differ only in minor, so the minor decides
        // between b1's two links and b2's one.
        insert("beacons", "id", "b1", "name", "Hall", "uuid", UUID, "major", "100", "minor", "7", "detectionRange", "2.5");
        insert("beacons", "id", "b2", "name", "Door", "uuid", UUID, "major", "100", "minor", "8", "detectionRange", "1");
        insert("beaconEntityLinks", "id", "l1", "beaconId", "b1", "entityName", "Session Check-In", "entityId", "e1");
        insert("beaconEntityLinks", "id", "l2", "beaconId", "b1", "entityName", "Gallery", "entityId", "p1");
        insert("beaconEntityLinks", "id", "l3", "beaconId", "b2", "entityName", "Gallery", "entityId", "p2");
        BeaconEntityLinkDAO links = new BeaconEntityLinkDAO(mEvent);
        Identifier uuid = Identifier.parse(UUID.toLowerCase());
        Identifier major = Identifier.fromInt(100);

        // Minor 7 selects b1, giving l1 and l2, and l3 on minor 8 is left out. The positions
        // asserted below expect l1 before l2.
        Cursor match = links.getBeaconEntitiesForIdentifiers(uuid, major, Identifier.fromInt(7));
        assertEquals(2, match.getCount());
        assertEquals("l1", links.init(match, 0).getBeaconEntityLinkId());
        assertEquals("Gallery", links.init(match, 1).getEntityName());
        assertEquals("p1", links.init(match, 1).getEntityId());
        match.close();

        // A minor that no beacon has, or a UUID that no beacon has, gives a cursor with zero rows.
        Cursor otherMinor = links.getBeaconEntitiesForIdentifiers(uuid, major, Identifier.fromInt(9));
        Cursor otherUuid = links.getBeaconEntitiesForIdentifiers(
                Identifier.parse("00000000-0000-0000-0000-000000000000"), major, Identifier.fromInt(7));
        assertEquals(0, otherMinor.getCount());
        assertEquals(0, otherUuid.getCount());
        otherMinor.close();
        otherUuid.close();
    }

    @Test
    public void checkedInEventsAreOneAttendeesOnly_andReplacedWhenFetched() {
        insertEvent("e1", "2017-06-01", "1111");
        insertEvent("e2", "2017-06-02", "2222");
        insertEvent("e3", "2017-06-03", "3333");
        MySessionCheckInDAO checkIns = new MySessionCheckInDAO(mEvent);

        // att-1's ids are passed as e2, e1 but read back as e1, e2, so the result order comes from
        // the query, not from the list order.
        checkIns.replaceCheckIns("att-1", Arrays.asList("e2", "e1"));
        checkIns.replaceCheckIns("att-2", Arrays.asList("e3"));
        assertEquals(Arrays.asList("e1", "e2"), checkedInEventIds("att-1"));

        // A second call for att-1 removes its earlier rows instead of adding to them, and leaves
        // att-2's row untouched.
        checkIns.replaceCheckIns("att-1", Arrays.asList("e3"));
        assertEquals(Arrays.asList("e3"), checkedInEventIds("att-1"));
        assertEquals(Arrays.asList("e3"), checkedInEventIds("att-2"));
    }

    @Test
    public void savedRowsAreFoundByInit_forTheirAttendeeOnly() {
        MySessionCheckInDAO checkIns = new MySessionCheckInDAO(mEvent);
        QMMySessionCheckIn checkIn = checkIns.init();
        // The row id is the event id followed by the attendee id. Looking up the same event with
        // another attendee finds nothing.
        checkIn.setMySessionCheckInId("e1att-1");
        checkIn.setEventObjectId("e1");
        checkIn.setAttendeeId("att-1");
        checkIn.save();
        assertTrue(checkIns.init("e1", "att-1").exists());
        assertFalse(checkIns.init("e1", "att-2").exists());

        MyBeaconEntityLinkDAO myLinks = new MyBeaconEntityLinkDAO(mEvent);
        // A missing pair returns an object that doesn't exist yet, which the test fills in and
        // saves. Afterwards the pair exists, while the same link for another attendee still does
        // not.
        QMMyBeaconEntityLink myLink = myLinks.getMyBeaconEntityLink("att-1", "l1");
        assertFalse(myLink.exists());
        myLink.setAttendeeId("att-1");
        myLink.setMyBeaconEntityLinksId("l1");
        myLink.setTimestamp(1500000000);
        myLink.save();
        assertTrue(myLinks.getMyBeaconEntityLink("att-1", "l1").exists());
        assertFalse(myLinks.getMyBeaconEntityLink("att-2", "l1").exists());
    }

    @Test
    public void literalIsItsValueWhenPresent_nullWhenAbsent() {
        // A stored key returns its value unchanged, and a key with no row returns null.
        insert("literals", "key", "QMGalleryLikeKillSwitchKey", "value", "1");

        assertEquals("1", mEvent.getLiteralDAO().getLiteralStringByKey("QMGalleryLikeKillSwitchKey"));
        assertNull(mEvent.getLiteralDAO().getLiteralStringByKey("QMNoSuchKey"));
    }
}
