-- The event's tables, created by QMDatabaseHelper, which runs the statements split on the semicolons.
-- Every table keys its rows by "id". Dates are yyyy-MM-dd, times HH:mm, detection ranges metres.

CREATE TABLE attendees (
    id TEXT PRIMARY KEY,
    firstName TEXT,
    lastName TEXT,
    company TEXT,
    publish INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE events (
    id TEXT PRIMARY KEY,
    title TEXT,
    eventDate TEXT,
    startTime TEXT,
    endTime TEXT,
    location TEXT,
    checkInCode TEXT
);

CREATE TABLE photos (
    id TEXT PRIMARY KEY,
    caption TEXT,
    largeImageUrl TEXT,
    mediumImageUrl TEXT
);

CREATE TABLE beacons (
    id TEXT PRIMARY KEY,
    name TEXT,
    uuid TEXT NOT NULL,
    major INTEGER NOT NULL,
    minor INTEGER NOT NULL,
    detectionRange REAL NOT NULL
);

-- entityName is a component name ("Session Check-In", "Gallery"), entityId that component's row id.
CREATE TABLE beaconEntityLinks (
    id TEXT PRIMARY KEY,
    beaconId TEXT NOT NULL,
    entityName TEXT NOT NULL,
    entityId TEXT NOT NULL
);

-- "Don't show again": id is the beacon entity link's id, timestamp seconds since the epoch.
CREATE TABLE myBeaconEntityLinks (
    id TEXT NOT NULL,
    attendeeId TEXT NOT NULL,
    timestamp INTEGER,
    PRIMARY KEY (id, attendeeId)
);

-- id is the event id followed by the attendee id.
CREATE TABLE mySessionCheckIns (
    id TEXT PRIMARY KEY,
    eventId TEXT NOT NULL,
    attendeeId TEXT NOT NULL
);

CREATE TABLE literals (
    key TEXT PRIMARY KEY,
    value TEXT
);
