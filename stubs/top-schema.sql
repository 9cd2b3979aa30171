-- Stand-in for the external TOP organisation database: only the tables and columns that the sync jobs' SQL reads.
CREATE TABLE IF NOT EXISTS top_cfg_config (config_id VARCHAR(64) PRIMARY KEY, config_fullcode VARCHAR(128));
CREATE TABLE IF NOT EXISTS top_cfg_attribute (attribute_id VARCHAR(64) PRIMARY KEY, config_id VARCHAR(64), attribute_code VARCHAR(128));
CREATE TABLE IF NOT EXISTS top_cfg_attribute_config (attribute_config_id VARCHAR(64) PRIMARY KEY, attribute_id VARCHAR(64), attribute_value VARCHAR(255), sort_no INT);
CREATE TABLE IF NOT EXISTS top_org_structure (org_structure_id VARCHAR(64) PRIMARY KEY, org_structure_name VARCHAR(128), org_structure_code VARCHAR(64), state INT);
CREATE TABLE IF NOT EXISTS top_organization (org_id VARCHAR(64) PRIMARY KEY, org_name VARCHAR(128), org_structure_id VARCHAR(64), parent_org_id VARCHAR(64), org_code VARCHAR(64), org_type VARCHAR(64), org_level INT, state INT);
CREATE TABLE IF NOT EXISTS top_employee (employee_id VARCHAR(64) PRIMARY KEY, employee_name VARCHAR(128), employee_code VARCHAR(64), state INT);
CREATE TABLE IF NOT EXISTS top_user (user_id VARCHAR(64) PRIMARY KEY, employee_id VARCHAR(64), ORG_ID VARCHAR(64));
CREATE TABLE IF NOT EXISTS top_per_role (role_id VARCHAR(64) PRIMARY KEY, role_name VARCHAR(128), descr VARCHAR(255), create_time DATETIME);
CREATE TABLE IF NOT EXISTS top_per_subject_role (subject_id VARCHAR(64), role_id VARCHAR(64));
CREATE TABLE IF NOT EXISTS top_expand_attribute (ATTRI_OBJECT_ID VARCHAR(64), ATTRIBUTE_CLASSIFY VARCHAR(64), ATTR_VALUE1 VARCHAR(255), ATTR_VALUE2 VARCHAR(255), ATTR_VALUE3 VARCHAR(255));
