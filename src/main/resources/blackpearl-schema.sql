-- The BlackPearl log tables. IF NOT EXISTS lets the script run again on every connection.
CREATE SEQUENCE IF NOT EXISTS logisplog_seq;

CREATE TABLE IF NOT EXISTS logi_blackpearl_log (
  id NUMBER(19),
  message VARCHAR2(4000),
  created DATE
);

CREATE TABLE IF NOT EXISTS logi_redlineitemindeviation (
  id NUMBER(19),
  change VARCHAR2(100),
  part_number VARCHAR2(100),
  deviation VARCHAR2(1000),
  deviation_status VARCHAR2(50),
  modle_name VARCHAR2(1000),
  new_model_name VARCHAR2(1000),
  prd_cos VARCHAR2(1000),
  new_prd_cos VARCHAR2(1000),
  created DATE
);
