-- Local database (CDBHandler). Statements end with ';'.
CREATE TABLE gibo (
	ID INTEGER PRIMARY KEY AUTOINCREMENT,
	TE TEXT, RD TEXT, PC TEXT, TM TEXT, LT TEXT, LC TEXT, KO TEXT, RE TEXT,
	PB TEXT, BR TEXT, PW TEXT, WR TEXT, GK TEXT, TC TEXT, GIBO TEXT,
	board_type INTEGER, handi INTEGER
);
-- Chat phrases (type 0 lobby, 1 game boards) and coded sentences (type 9, pk = code).
CREATE TABLE chatwords (
	pk INTEGER PRIMARY KEY AUTOINCREMENT,
	type INTEGER, step INTEGER, text TEXT
);
-- Life-and-death problems; mode 0 = packs (type 0/1), mode 1 = high collection.
CREATE TABLE problems (
	id INTEGER PRIMARY KEY,
	mode INTEGER, type INTEGER, level INTEGER, no INTEGER, ltime INTEGER,
	title TEXT, quest TEXT,
	base_n INTEGER, base TEXT,
	diag_n INTEGER, diagrams TEXT,
	state INTEGER DEFAULT 0
);
