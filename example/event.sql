-- The installed event database, in its plainest form, for Derby: schema CEI, the properties table
-- with schema version 6.0.0, the CBE element map and one event table.
CREATE SCHEMA CEI;

CREATE TABLE CEI.cei_t_properties (
	property_name VARCHAR(64) NOT NULL PRIMARY KEY,
	property_value VARCHAR(254)
);
INSERT INTO CEI.cei_t_properties (property_name, property_value) VALUES
	('SchemaMajorVersion', '6'),
	('SchemaMinorVersion', '0'),
	('SchemaPtfLevel', '0');

CREATE TABLE CEI.cei_t_cbe_map (
	cbe_element_path VARCHAR(254) NOT NULL PRIMARY KEY,
	table_name VARCHAR(64) NOT NULL,
	column_name VARCHAR(64) NOT NULL
);
INSERT INTO CEI.cei_t_cbe_map (cbe_element_path, table_name, column_name) VALUES
	('CommonBaseEvent/@globalInstanceId', 'cei_t_event', 'global_instance_id'),
	('CommonBaseEvent/@creationTime', 'cei_t_event', 'creation_time'),
	('CommonBaseEvent/@severity', 'cei_t_event', 'severity'),
	('CommonBaseEvent/@msg', 'cei_t_event', 'msg');

CREATE TABLE CEI.cei_t_event (
	global_instance_id VARCHAR(64) NOT NULL,
	creation_time BIGINT NOT NULL,
	severity SMALLINT,
	msg VARCHAR(1024),
	PRIMARY KEY (creation_time, global_instance_id)
);
