-- Schema of the repository database, run on each new connection: every statement is idempotent.
CREATE TABLE IF NOT EXISTS IDLISTSTORAGE (TABLENAME VARCHAR(128) NOT NULL PRIMARY KEY, ID BIGINT NOT NULL);
